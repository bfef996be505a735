/*
 * Downloads map and polygon files for the regions that a server sync call returns, resuming
 * partial downloads, and reports byte progress. The constructor starts two threads. The first
 * pushes totalSize and currentSize into the shared SyncState every three seconds and notifies
 * observers. The second fetches the map list, sums the expected bytes, checks free storage,
 * broadcasts the region names and then runs getMaps on that same thread. getMaps handles regions
 * in order, fetching each .map and then its .poly into a .tmp file that is renamed over the
 * target, and records the server version. Stop raises the kill and stopUpdates flags that end both
 * threads.
 */
package wj.app.respluginapp.sync.jobs.navigator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.RemoteException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONObject;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsConnection;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.Map;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;
import ru.pelnorex.netlib.tools.DownloadTask;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.respluginapp.ui.SyncFragment;

public class SyncMapsJob extends Observable {
	/**
	 * Bytes expected for the whole sync: either the sum of every map_size and poly_size in the
	 * answer, or the value the caller passed in.
	 */
	private long totalSize = 0;
	/**
	 * Bytes counted so far. It grows per chunk read, by the resumed bytes on a 206 answer, and by
	 * the declared size of each file that is already up to date.
	 */
	private long currentSize = 0;
	/**
	 * Checked before each region and after each chunk read; once true, getMaps returns at the next
	 * check.
	 */
	private boolean kill = false;
	private MainActivity ui = null;
	private ArrayList<Map> maps;
	private BroadcastReceiver receiver;
	/**
	 * When true, totalSize keeps the caller's value: the summing loop and the free-space
	 * adjustment are skipped, and up-to-date files add nothing to currentSize.
	 */
	private boolean overrideTotal = false;
	private ArrayList<pinDB> pins = new ArrayList<>();
	private boolean stopUpdates = false;

	/**
	 * Work starts at once from the constructor; the activity must be a MainActivity or the cast
	 * throws ClassCastException.
	 */
	public SyncMapsJob(Activity UI) {
		this.ui = (MainActivity) UI;
		startTask();
	}

	/**
	 * Same as the other constructor, but with a fixed totalSize that the map list will not
	 * replace.
	 */
	public SyncMapsJob(Activity UI, long totalSize) {
		this.ui = (MainActivity) UI;
		this.totalSize = totalSize;
		this.overrideTotal = true;
		startTask();
	}

	private void startTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Progress is refreshed every 3 s until Stop sets stopUpdates; an interrupt is
				// only printed and the loop goes on.
				while (!stopUpdates) {
					updateUI();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wj.app.main.LAST_PIN");
		intentFilter.addAction("wj.app.main.DOWNLOADS_COMPLETED");
		// A failed registration is ignored, and the sync goes ahead without a receiver.
		try {
			ui.registerReceiver(receiver, intentFilter);
		} catch (Exception ignored) {
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.instance().d("SyncMaps started");
				MapsAnswer mapsAnswer;
				// Any exception from the sync call shows an error and stops the job as failed; no
				// broadcast is sent on this path.
				try {
					mapsAnswer = Api.instance(ui, null).syncMaps();
				} catch (Exception e) {
					showError(R.string.sync_maps_error_message);
					Stop(false);
					return;
				}

				// A null answer is treated as an unauthorized login (see the branch at the end).
				if (mapsAnswer != null) {
					Logger.instance().d("SyncMaps" + JsonParser.toJson(mapsAnswer));
					// A code of 200 with a non-empty list leads to downloading. A 200 with an
					// empty list shows the nothing-to-sync dialog. Anything else is reported as an
					// error.
					if (mapsAnswer.getCode() == 200) {
						if (mapsAnswer.getMaps() != null && !mapsAnswer.getMaps().isEmpty()) {
							maps = mapsAnswer.getMaps();
							ui.getMapRequestReceiver().setMaps(maps);

							Logger.instance().d("SyncMaps", maps.toString());
							ArrayList<String> pins = new ArrayList<>();
							// Example: two regions, each with map_size 100 and poly_size 10, give
							// totalSize 220.
							if (!overrideTotal) {
								for (Map map : maps) {
									pins.add(map.getRegion());
									totalSize = totalSize + map.getMap_size();
									totalSize = totalSize + map.getPoly_size();
								}
							}
							// Free space is checked before any download starts against what is
							// still to come: a map or poly already at the server's version takes no
							// more room.
							long missingSize = totalSize;
							// Continuing the example, if the first region's .map exists with the
							// server's version, missingSize becomes 220 - 100 = 120. A
							// RemoteException leaves that region's full size counted.
							if (!overrideTotal) {
								for (Map map : maps) {
									try {
										File mapFile = new File(StorageService.getDirectoryToAddMapFile("RU-gh", map.getRegion() + ".map"), map.getRegion() + ".map");
										if (mapFile.exists() && NULECProvider.getUserController().getPreferenceController().getFileVersion(mapFile.getAbsolutePath()) == map.getMap_version())
											missingSize -= map.getMap_size();
										File polyFile = new File(StorageService.getDirectoryToAddPolygonFile("RU-gh", map.getRegion() + ".poly"), map.getRegion() + ".poly");
										if (polyFile.exists() && NULECProvider.getUserController().getPreferenceController().getFileVersion(polyFile.getAbsolutePath()) == map.getPoly_version())
											missingSize -= map.getPoly_size();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
							// The free space of the external storage root is compared with the
							// bytes still to download.
							if (Environment.getExternalStorageDirectory().getFreeSpace() < missingSize) {
								Stop(false);
								showError(R.string.no_space);
							}
							IntentFilter pinFilter = new IntentFilter();
							pinFilter.addAction("wj.app.main.LAST_PIN");
							pinFilter.addAction("wj.app.main.DOWNLOADS_COMPLETED");
							// The extra "data" holds region names only when overrideTotal is
							// false; otherwise the list is empty.
							Intent serviceIntent = new Intent("wj.app.navigator.LAST_PIN");
							serviceIntent.putExtra("data", pins);
							ui.sendBroadcast(serviceIntent);
							// Downloads run synchronously on this worker thread, so the thread
							// lives until getMaps returns.
							getMaps();
						} else {
							if (mapsAnswer.getMaps() != null && mapsAnswer.getMaps().isEmpty()) {
								Logger.instance().d("SyncMaps: empty list");
								ui.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The dialog is shown only while the fragment tagged
										// "syncFragment" is attached.
										SyncFragment f = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
										if (f != null) {
											CustomDialogFragment dialog = new CustomDialogFragment();
											dialog.setMode(Modes.MODE_TEXT);
											dialog.setMessage(ui.getResources().getString(R.string.sync_maps_nothing));
											dialog.show(ui.getFragmentManager(), null);
										}
									}
								});
								Stop(false);
							} else {
								Logger.instance().d("SyncMaps: error from json " + mapsAnswer.getCode());
								Intent intent;
								// A 404 in the answer body is broadcast as UNAUTHORIZED; any other
								// non-200 code with a null list is broadcast as ERROR.
								if (mapsAnswer.getCode() == 404) {
									intent = new Intent("wj.app.navigator.maps.UNAUTHORIZED");
								} else {
									intent = new Intent("wj.app.navigator.maps.ERROR");
								}
								SyncState.instance().getContext().sendBroadcast(intent);
								showError(R.string.sync_maps_error_message);
								Stop(false);
							}
						}
					} else {
						// The status logged here comes from the Api instance, not from the answer
						// body.
						Logger.instance().d("SyncMaps: error from http " + Api.instance(ui, null).getHttpStatus());
						Intent intent = new Intent("wj.app.navigator.maps.ERROR");
						SyncState.instance().getContext().sendBroadcast(intent);
						showError(R.string.sync_maps_error_message);
						Stop(false);
					}
				} else {
					Logger.instance().d("SyncMaps: Login without authorization. Operation is not possible ...");
					ui.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SyncFragment f = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
							if (f != null) {
								CustomDialogFragment dialog = new CustomDialogFragment();
								dialog.setMode(Modes.MODE_TEXT);
								dialog.setMessage(ui.getResources().getString(R.string.sync_maps_authorization));
								dialog.show(ui.getFragmentManager(), null);
							}
						}
					});
					Stop(false);
				}
			}
		}).start();
	}

	/**
	 * Called both by the polling thread and by the download thread, so progress can be published
	 * between ticks.
	 */
	private void updateUI() {
		SyncState.getMapsState().setTotalSize(totalSize);
		SyncState.getMapsState().setCurrentSize(currentSize);
		SyncState.instance().updateButton();
	
		// Without setChanged, Observable.notifyObservers does nothing.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Any thread may call this. The download loop exits at its next kill check, and the polling
	 * thread ends after its current sleep. The final updateUI publishes the stopped or completed
	 * state at once.
	 */
	public void Stop(boolean completed) {
		kill = true;
		stopUpdates = true;
		if (completed) {
			SyncState.getMapsState().complete();
		} else SyncState.getMapsState().stop();
		updateUI();
	}
	
	/**
	 * The fragment lookup is posted to the UI thread because fragment work must run there. A
	 * missing fragment means no message is shown.
	 */
	private void showError(final int stringId) {
		ui.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SyncFragment f = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
				if (f != null) {
					f.showError(R.string.error, stringId, 2);
				}
			}
		});
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps "/x/maps" from
	 * matching "/x/maps2/a". Example: a region "../a" gives a canonical path outside dir, so the
	 * result is false. An IOException also counts as outside.
	 */
	private static boolean isInsideDirectory(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void getMaps() {
		updateUI();
		for (Map map : maps) {
			// A kill here returns without Stop(true) or the NEW_CONTENT broadcast at the end.
			if (kill) {
				Logger.instance().d("SyncMaps killed");
				return;
			}
			String mapRegion = map.getRegion();
			String mapFileName;
			String mapSourceURL = map.getMap_url();
			String mapTmpFileName;
			String mapStatusFileName;
			File mapStatusFile; 

			String polyRegion = mapRegion;
			String polyFileName;
			String polySourceURL = map.getPoly_url();
			String polyTmpFileName;
			String polyStatusFileName;
			File polyStatusFile; 
			try {
				String mapDir = StorageService.getDirectoryToAddMapFile("RU-gh", mapRegion + ".map");
				mapFileName = mapDir + "/" + mapRegion + ".map";
				File mapFile = new File(mapFileName);

				String polyDir = StorageService.getDirectoryToAddPolygonFile("RU-gh", polyRegion + ".poly");
				polyFileName = polyDir + "/" + polyRegion + ".poly";
				File polyFile = new File(polyFileName);

				// A region name that would put either file outside its directory is skipped
				// entirely, with no progress added.
				if (!isInsideDirectory(mapDir, mapFile) || !isInsideDirectory(polyDir, polyFile)) {
					Logger.instance().d("SyncMaps: invalid region name " + mapRegion);
					continue;
				}

				// A missing or empty URL skips the file and adds nothing to currentSize.
				if (mapSourceURL != null && !mapSourceURL.isEmpty()) {
					// A download happens when the file is absent or its stored version differs
					// from the server's version.
					if (!mapFile.exists() || NULECProvider.getUserController().getPreferenceController().getFileVersion(mapFile.getAbsolutePath()) != map.getMap_version()) {
						boolean error = false;
						mapTmpFileName = mapDir + "/" + mapRegion + ".tmp";
						mapStatusFileName = mapDir + "/" + mapRegion + ".zdl";
						mapStatusFile = new File(mapStatusFileName);
						File mapTmpFile = new File(mapTmpFileName);
						// resume support
						long alreadyDownloadedBytes = 0;
						String ifRangeString = "";
						Logger.instance().d("SyncMaps: downloading " + mapRegion + ".map");
						try {
							// A resume needs both the status file and the .tmp file. The status
							// file's first line is JSON with an "If-Range" key, and the resume
							// offset is the length of the .tmp file.
							if (mapStatusFile.exists() && mapTmpFile.exists()) {
								BufferedReader lineReader = new BufferedReader(new FileReader(mapStatusFile));
								JSONObject ifRangeJSON = new JSONObject(lineReader.readLine());
								ifRangeString = ifRangeJSON.getString("If-Range");
								alreadyDownloadedBytes = mapTmpFile.length(); 
								lineReader.close();
							}
	
							URL url = new URL(mapSourceURL);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							// The range is open-ended. Example: 5000 bytes already on disk gives
							// "bytes=5000-".
							if (alreadyDownloadedBytes > 0)
								connection.setRequestProperty("Range", "bytes=" + alreadyDownloadedBytes + "-");
	
							connection.setRequestProperty("If-Range", ifRangeString);
							connection.setRequestProperty("User-Agent", HttpsConnection.getUserAgent());
							connection.connect();
							// The validator from this response is what saveStatus stores for the
							// next If-Range. ETag is preferred, and Last-Modified is used when
							// there is none.
							ifRangeString = connection.getHeaderField("ETag");
							if (ifRangeString == null || ifRangeString.equals("")) { // no ETag, we use Last-Modified
								ifRangeString = connection.getHeaderField("Last-Modified");
							}
							// Any 2xx code is accepted; other codes mark an error and leave the
							// .tmp and status files in place.
							if (connection.getResponseCode() / 100 == 2) {
								int lenghtOfFile = connection.getContentLength();
	
								Logger.instance().d("SyncMaps: actual size = " + lenghtOfFile);
	
								InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
								RandomAccessFile output = new RandomAccessFile(mapTmpFileName, "rw");
								byte data[] = new byte[8192];
								// A resume counts as one only when the server answers 206; a 200
								// means the full body is being resent (for example, the If-Range
								// validator no longer matches), so the old .tmp is truncated and
								// writing starts at offset 0.
								if (alreadyDownloadedBytes > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
									currentSize = currentSize + alreadyDownloadedBytes;
									output.seek(alreadyDownloadedBytes);
								} else {
									output.setLength(0);
								}
	
								int count;
								// Each chunk is counted before the kill check. On kill, the last
								// chunk is counted but not written, and the status is saved so a
								// later run resumes from the .tmp length.
								while ((count = input.read(data)) != -1) {
									currentSize = currentSize + count;
									if (kill) {
										output.close();
										DownloadTask.saveStatus(mapStatusFile, ifRangeString);
										return;
									}
	
									output.write(data, 0, count);
								}
								output.close();
								input.close();
								// The finished .tmp file is renamed onto the final name, and a
								// failed rename is treated as an error.
								File file = new File(mapTmpFileName);
								File file_new = new File(mapFileName);
								if (!file.renameTo(file_new)) {
									error = true;
								}
							} else {
								error = true;
							}
	
							connection.disconnect();
						} catch (Exception e) {
							DownloadTask.saveStatus(mapStatusFile, ifRangeString);
							Logger.instance().e(e.getMessage());
							error = true;
						}
						// Only on success are the status file deleted, the version recorded and
						// NEW_MAP broadcast with the region name.
						if (!error) {
							mapStatusFile.delete(); // remove map download status file

							// update map version
							NULECProvider.getUserController().getPreferenceController().setFileVersion(mapFile.getAbsolutePath(), map.getMap_version());

							Logger.instance().d("SyncMaps: " + mapFileName + " downloaded");

							Intent intent = new Intent("wj.app.navigator.maps.NEW_MAP");
							intent.putExtra("MAP", map.getRegion());
							SyncState.instance().getContext().sendBroadcast(intent);
						} else {
							Logger.instance().d("SyncMaps: error downloading " + mapFileName);
						}
					} else {
						Logger.instance().d("SyncMaps: file " + mapRegion + ".map is up to date");
						// This matches the way up-to-date files were subtracted from missingSize,
						// so the progress still reaches totalSize.
						if (!overrideTotal) {
							currentSize += map.getMap_size();
						}
					}
				} else {
					Logger.instance().d("SyncMaps: no URL for " + mapRegion + ".map");
				}

				// The poly file follows the same steps as the map file, except that a successful
				// download sends no broadcast.
				if (polySourceURL != null && !polySourceURL.isEmpty()) {
					if (!polyFile.exists() || NULECProvider.getUserController().getPreferenceController().getFileVersion(polyFile.getAbsolutePath()) != map.getPoly_version()) {
						boolean error = false;
						polyTmpFileName = polyDir + "/" + polyRegion + ".tmp";
						polyStatusFileName = polyDir + "/" + polyRegion + ".zdl";
						polyStatusFile = new File(polyStatusFileName);
						File polyTmpFile = new File(polyTmpFileName);
						// resume support
						long alreadyDownloadedBytes = 0;
						String ifRangeString = "";
						Logger.instance().d("SyncMaps: downloading " + polyRegion + ".poly");
						try {
							if (polyStatusFile.exists() && polyTmpFile.exists()) {
								BufferedReader lineReader = new BufferedReader(new FileReader(polyStatusFile));
								JSONObject ifRangeJSON = new JSONObject(lineReader.readLine());
								ifRangeString = ifRangeJSON.getString("If-Range");
								alreadyDownloadedBytes = polyTmpFile.length();
								lineReader.close();
							}

							URL url = new URL(polySourceURL);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							if (alreadyDownloadedBytes > 0)
								connection.setRequestProperty("Range", "bytes=" + alreadyDownloadedBytes + "-");

							connection.setRequestProperty("If-Range", ifRangeString);
							connection.setRequestProperty("User-Agent", HttpsConnection.getUserAgent());
							connection.connect();
							ifRangeString = connection.getHeaderField("ETag");
							if (ifRangeString == null || ifRangeString.equals("")) { // no ETag, we use Last-Modified
								ifRangeString = connection.getHeaderField("Last-Modified");
							}
							if (connection.getResponseCode() / 100 == 2) {
								int lenghtOfFile = connection.getContentLength();

								Logger.instance().d("SyncMaps: actual size = " + lenghtOfFile);

								InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
								RandomAccessFile output = new RandomAccessFile(polyTmpFileName, "rw");
								byte data[] = new byte[8192];
								// Same rule as for maps: only a 206 answer keeps the old bytes; a
								// 200 truncates the .tmp file.
								if (alreadyDownloadedBytes > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
									currentSize = currentSize + alreadyDownloadedBytes;
									output.seek(alreadyDownloadedBytes);
								} else {
									output.setLength(0);
								}

								int count;
								while ((count = input.read(data)) != -1) {
									currentSize = currentSize + count;
									if (kill) {
										output.close();
										DownloadTask.saveStatus(polyStatusFile, ifRangeString);
										return;
									}

									output.write(data, 0, count);
								}
								output.close();
								input.close();
								File file = new File(polyTmpFileName);
								File file_new = new File(polyFileName);
								if (!file.renameTo(file_new)) {
									error = true;
								}
							} else {
								error = true;
							}

							connection.disconnect();
						} catch (Exception e) {
							DownloadTask.saveStatus(polyStatusFile, ifRangeString);
							Logger.instance().e(e.getMessage());
							error = true;
						}
						if (!error) {
							polyStatusFile.delete(); // remove poly download status file
							NULECProvider.getUserController().getPreferenceController().setFileVersion(polyFile.getAbsolutePath(), map.getPoly_version());
							Logger.instance().d("SyncMaps: " + polyFileName + " downloaded");
						} else {
							Logger.instance().d("SyncMaps: error downloading " + polyFileName);
						}
					} else {
						Logger.instance().d("SyncMaps: file " + polyRegion + ".poly is up to date");
						if (!overrideTotal) {
							currentSize += map.getPoly_size();
						}
					}
				} else {
					Logger.instance().d("SyncMaps: no URL for " + polyRegion + ".poly");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// This runs after every region has been tried, even if some downloads failed. It marks the
		// sync complete and announces NEW_CONTENT.
		updateUI();
		Stop(true);
		// announce that the map content has changed
		Intent intent = new Intent("wj.app.navigator.maps.NEW_CONTENT");
		SyncState.instance().getContext().sendBroadcast(intent);
	}


	/**
	 * Holds a region name and a URL, read back through getters.
	 */
	private class pinDB {
		private String region;
		private String url;

		public pinDB(String region, String url) {
			this.region = region;
			this.url = url;
		}

		public String getRegion() {
			return this.region;
		}

		public String getUrl() {
			return this.url;
		}
	}
}
