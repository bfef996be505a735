/*
 * Instrumentation tests for StorageService that list root, audio, video, navigation and radio
 * directories, create a test user's files under them, and check file counts and which directory is
 * chosen for a new file. Each directory list is sorted by usable space in descending order, so
 * index 0 has the most free space and the last entry the least. An extra file is placed only in
 * the last directory, and asking for that file's name must return the last directory, while an
 * unseen name must go to the first. setUp raises the static TestIsActive flag, and tearDown clears
 * it and deletes the trees created under the directories recorded in the list fields.
 */
package wj.app.tests;

import android.test.InstrumentationTestCase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import wj.app.main.remoteservices.IpcObjects.RemoteVideo;
import wj.app.main.remoteservices.StorageService;

public class StorageServiceTest extends InstrumentationTestCase{
 
	private static final String LOG_TAG = "main_test";	
	/**
	 * Folder name used for the test user under every media directory; each test first asserts that
	 * no files exist for it yet.
	 */
	public static String TEST_USERNAME = "!!!!!!!TMP" ;
	public static boolean TestIsActive = false;
	/**
	 * Static, unlike audioDirs and navDirs; tearDown deletes under it and resets it to null, so a
	 * later test does not clean the same directories again.
	 */
	private static List<String> videoDirs;
	private List<String> audioDirs;
	private List<String> navDirs;
	private String artist1 = "artist1" ;
 	private String album1 = "album1" ;
    private String testMapType = "WTF_TEST_TYPE";
	/**
	 * Polygons folder of the test map type; the map file goes into its parent,
	 * graphhopper/maps/WTF_TEST_TYPE, which tearDown deletes.
	 */
	private String testNaviDir = "graphhopper/maps/" + testMapType + "/polygons";
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
		
		TestIsActive = true;
	}
	
	/**
	 * Checks only that every returned path exists and is a directory.
	 */
	public void testStorages() throws Exception{
		List<String> allDirs;
		
		allDirs = StorageService.listAllRootDirs();
		printAndCheckDirs(allDirs);
		allDirs = StorageService.listAudioDirs();
		printAndCheckDirs(allDirs);
		allDirs = StorageService.listVideoDirs();
		printAndCheckDirs(allDirs);
		allDirs = StorageService.listNaviDirs();
		printAndCheckDirs(allDirs);
	}

	public void testRadioDirs() throws Exception{
		List<String> allDirs;
		
		// getFMRadioDir returns one path, so the single-string overload wraps it in a list.
		printAndCheckDirs(StorageService.getFMRadioDir());
		allDirs = new ArrayList<String>();
		for(String radioName : StorageService.listOnlineRadios())
			allDirs.add(StorageService.getOnlineRadioDirectory(radioName));
		printAndCheckDirs(allDirs);
		
	}
	
	public void testVideoMethods() throws Exception{
		videoDirs = StorageService.listVideoDirs();
		printAndCheckDirs(videoDirs);
		
		assertTrue("user with name \" " + TEST_USERNAME + "\" already exists and has some files", 
				StorageService.listVideoFiles(false).size() == 0);
				
		// Arguments are swapped (rhs before lhs) so the sort is by usable space in descending
		// order.
		Collections.sort(videoDirs, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Long.compare(new File(rhs).getUsableSpace(), new File(lhs).getUsableSpace());
			}
		});
		
		// In each directory this creates three root mp4 files (one with a .lock marker and one
		// with a .send marker), one root mp3, and one mp3 and one mp4 under Locked.
		for(String dirName : videoDirs){
			new File(dirName + "/" + TEST_USERNAME).mkdirs();
			new File(dirName + "/" + TEST_USERNAME + "/Locked").mkdirs();
			new File(dirName + "/" + TEST_USERNAME + 
					"/037e0695-2cff-453a-b60b-53cc648f695a_20140715_161535_+0400.mp4").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + 
				"/037e0695-2cff-453a-b60b-53cc648f695a_20140715_161551_+0400.mp4").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + 
				"/037e0695-2cff-453a-b60b-53cc648f695a_20140715_161551_+0400.mp4" + 
				".lock").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + 
					"/b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_155832_+0400.mp4").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + 
					"/b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_155832_+0400.mp4" + 
					".send").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + 
				"/b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_155854_+0400.mp3").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + "/Locked" +  
				"/b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_155854_+0400.mp3").createNewFile();
			new File(dirName + "/" + TEST_USERNAME + "/Locked" +  
				"/b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_155854_+0400.mp4").createNewFile();
		}

		// This extra mp4 exists only in the directory with the least usable space.
		File testFile = new File(videoDirs.get(videoDirs.size() - 1) + "/" + TEST_USERNAME + 
				"/b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_215854_+0400.mp4");
		testFile.createNewFile();
		
		// The expected counts follow from the setup; with two video directories they are 3
		// unprotected, 5 in total, 2 protected, 2 marked send and 2 marked lock.
		assertTrue("video files number is not correct",StorageService.listVideoFiles(false).size() == 
				videoDirs.size() + 1);
		assertTrue("all video files number is not correct", StorageService.listVideoFiles(true).size() == 
				videoDirs.size() * 2 + 1);
		assertTrue("protected video files number is not correct", StorageService.listProtectedVideoFiles().size() == 
				videoDirs.size());
		assertTrue("send marked video files number is not correct", StorageService.listMarkedVideoFiles("send").size() == 
				videoDirs.size());
		assertTrue("lock marked video files number is not correct", StorageService.listMarkedVideoFiles("lock").size() == 
				videoDirs.size());
	     
		printAndCheckDirs(StorageService.getDirectoryToAddVideoFile(
				"aaaaaaaa-d6b4-4501-9370-793c75d03d48_20140715_215854_+0400.mp4"));

		printAndCheckDirs(StorageService.getDirectoryToAddVideoFile(
				"b667ae9b-d6b4-4501-9370-793c75d03d48_20140715_215854_+0400.mp4"));
		
		// A name with no existing file must land in the user folder of the roomiest directory.
		assertTrue("wrong video file writable directory (must be the best)", StorageService.
				getDirectoryToAddVideoFile("aaaaaaaa-d6b4-4501-9370-793c75d03d48_20140715_215854_+0400.mp4").
				contains(videoDirs.get(0)+ "/" + TEST_USERNAME));
		
		// The name of the file already in the last directory must resolve to that file's own
		// parent, compared without regard to case.
		assertTrue("wrong video file writable directory (must be the less space)", StorageService.
				getDirectoryToAddVideoFile(testFile.getName()).equalsIgnoreCase(testFile.getParentFile().getAbsolutePath()));
	}
	
	public void testRemoteVideos() throws Exception{
		// Only logs the remote videos for a single-day range; nothing is asserted.
		List<RemoteVideo> remote = StorageService.listRemoteVideos("2014-07-16", "2014-07-16");
		for (RemoteVideo remoteVideo : remote) {
			Log.i(LOG_TAG, "RemoteVideo Test: "  + remoteVideo.getCreated_at() + " - " + remoteVideo.getUrl());
		}
	}
	
	public void testAudioMethods() throws Exception{
		audioDirs = StorageService.listAudioDirs();
		printAndCheckDirs(audioDirs);
		
		assertTrue("user with name \" " + TEST_USERNAME + "\" already exists and has some files", 
				StorageService.listAudioTrackFiles(artist1, album1, null).size() == 0);
 
		Collections.sort(audioDirs, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Long.compare(new File(rhs).getUsableSpace(), new File(lhs).getUsableSpace());
			}
		});
		
		// The counter gives each directory a distinct track name, track1, track2 and so on.
		int i = 0;
		for(String dirName : audioDirs){
			File artist = new File(dirName + "/AudioTracks/" + TEST_USERNAME + 
					"/" + artist1 + "/" + album1);
			artist.mkdirs();
			new File(artist.getAbsolutePath()+ "/track" + (++i) + ".mp3").createNewFile();
		}

		// Extra track placed only in the least roomy directory, so the expected track total is the
		// directory count plus one.
		File testFile = new File(audioDirs.get(audioDirs.size() - 1) + "/AudioTracks" + 
				"/" + TEST_USERNAME + "/" + artist1 + "/" + album1 + "/fileOnTheLessSpaceDir.mp3");
		testFile.createNewFile();
		
		// Artists are reduced to their last path component in a set, so the same artist found in
		// several directories counts once.
		HashSet<String> artists = new HashSet<>();
		for(String artist : StorageService.listArtists())
			artists.add(new File(artist).getName());
		assertTrue("artists number is not correct", artists.size() == 1);

		HashSet<String> albums = new HashSet<>();
		for(String album : StorageService.listAlbums(artist1))
			albums.add(new File(album).getName());
		assertTrue("albums number is not correct", albums.size() == 1);
		
		assertTrue("track files number is not correct", StorageService.listAudioTrackFiles(artist1, album1, null).size() == 
				audioDirs.size() + 1);

		printAndCheckDirs(StorageService.getDirectoryToAddTrackFile(artist1, album1,
				"newfile.mp3"));

		printAndCheckDirs(StorageService.getDirectoryToAddTrackFile(artist1, album1,
				testFile.getName()));
 
		// A new track name must be placed under the roomiest audio directory.
		assertTrue("wrong audio file writable directory (must be the best)", StorageService.
				getDirectoryToAddTrackFile(artist1, album1, "newfile.mp3").contains(audioDirs.get(0)));

		assertTrue("wrong audio file writable directory (must be the less space)", StorageService.
				getDirectoryToAddTrackFile(artist1, album1, testFile.getName()).
				equalsIgnoreCase(testFile.getParentFile().getAbsolutePath()));
	}

	public void testNavMethods() throws Exception{
		navDirs = StorageService.listNaviDirs();
		printAndCheckDirs(navDirs);
		
		assertTrue("user with name \" " + TEST_USERNAME + "\" already has pathways", 
				StorageService.listPathways().size() == 0);

		Collections.sort(navDirs, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Long.compare(new File(rhs).getUsableSpace(), new File(lhs).getUsableSpace());
			}
		});

		// One pathway file per navigation directory, so listPathways must return exactly
		// navDirs.size() entries.
		int i = 0;
		for(String dirName : navDirs){
			File artist = new File(dirName + "/Pathways/" + TEST_USERNAME);
			artist.mkdirs();
			new File(artist.getAbsolutePath() + "/Pathway" + (++i) + ".dat").createNewFile();
		} 

		// The map type tree is created only in the least roomy navigation directory: the polygon
		// file inside polygons, the map file in its parent.
		File testDir = new File(navDirs.get(navDirs.size() - 1) + "/" + testNaviDir);
		testDir.mkdirs();
		
		File testPolyFile = new File(testDir + "/" + "testPolygonFile.dat");
		testPolyFile.createNewFile();
		
		File testMapFile = new File(testDir.getParentFile() + "/" + "testmap.map");
		testMapFile.createNewFile();
		
		// Only requires that at least one map type is found.
		assertTrue("map types number is not correct",
				StorageService.listMapTypes().size() > 0);
		
		assertTrue("pathways number is not correct: " +
				StorageService.listPathways().size(),
				StorageService.listPathways().size() == navDirs.size());

		assertTrue("maps number is not correct:" +
				StorageService.listMapDirectoryFiles(testMapType).size(),
				StorageService.listMapDirectoryFiles(testMapType).size() == 1);
		
		assertTrue("polygons number is not correct:" +
				StorageService.listMapPolygons(testMapType).size(),
				StorageService.listMapPolygons(testMapType).size() == 1);

		printAndCheckDirs(StorageService.getDirectoryToAddMapFile(testMapType, "newfile.map"));

		printAndCheckDirs(StorageService.getDirectoryToAddMapFile(testMapType, 
				testMapFile.getName()));

		// An unseen name must go to the roomiest navigation directory.
		assertTrue("wrong map file writable directory (must be the best)", StorageService.
				getDirectoryToAddMapFile(testMapType,"newfile.mp3").contains(navDirs.get(0)));

		assertTrue("wrong map file writable directory (must be the less space)", StorageService.
				getDirectoryToAddMapFile(testMapType,testMapFile.getName()).
				equalsIgnoreCase(testMapFile.getParentFile().getAbsolutePath()));
		
		printAndCheckDirs(StorageService.getDirectoryToAddPolygonFile(testMapType, "newfile.map"));

		printAndCheckDirs(StorageService.getDirectoryToAddPolygonFile(testMapType, 
				testPolyFile.getName()));

		assertTrue("wrong map file writable directory (must be the best)", StorageService.
				getDirectoryToAddPolygonFile(testMapType,"newfile.mp3").contains(navDirs.get(0)));

		// The existing polygon file's name must resolve to its own polygons folder.
		assertTrue("wrong map file writable directory (must be the less space)", StorageService.
				getDirectoryToAddPolygonFile(testMapType,testPolyFile.getName()).
				equalsIgnoreCase(testPolyFile.getParentFile().getAbsolutePath()));
		
		Log.d("tag", "tag");
	}
	
	/**
	 * The existence and directory checks happen inside printStringList, which also logs every
	 * path.
	 */
	private void printAndCheckDirs(List<String> dirs) {
		printStringList(dirs);
		assertNotNull(dirs);
		assertTrue(dirs.size() > -1);
	}

	/**
	 * Wraps one path in a list so it goes through the same checks.
	 */
	private void printAndCheckDirs(String dir) {
		List<String> dirs = new ArrayList<String>();
		dirs.add(dir);
		printAndCheckDirs(dirs);
	}

	private void printStringList(List<String> list) {
		String log = "\n";
		for(String str : list){
			log += str + "\n";
			File file = new File(str);
			assertTrue("file " + str + " does not exist", file.exists());
			assertTrue("directory " + str + " is not directory", file.isDirectory());
		}
		Log.i(LOG_TAG, log );
	}
	
	
	 /**
	  * Deletes children first, because File.delete does not remove a directory that still has
	  * entries.
	  */
	 void DeleteRecursive(File fileOrDirectory) {
	        if (fileOrDirectory.isDirectory())
	            for (File child : fileOrDirectory.listFiles())
	                DeleteRecursive(child);

	        fileOrDirectory.delete();
	 }
	
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		// Each block runs only for the list the finished test filled, then nulls it so the next
		// tearDown skips it.
		if(videoDirs!=null){
			for(String dirName : videoDirs)
				DeleteRecursive(new File(dirName + "/" + TEST_USERNAME));
			videoDirs = null;
		}
		if(audioDirs!=null){
			for(String dirName : audioDirs)
				DeleteRecursive(new File(dirName + "/AudioTracks/" + TEST_USERNAME));
			audioDirs = null;
		}
		if(navDirs!=null){
			for(String dirName : navDirs){
				DeleteRecursive(new File(dirName + "/Pathways/" + TEST_USERNAME));
				// Runs for every navigation directory even though only the last one received the
				// map tree; deleting a missing path just returns false.
				DeleteRecursive(new File(dirName + "/graphhopper/maps/" + testMapType));
			}
			navDirs = null;
		}
		// Cleared last, after all test folders have been removed.
		TestIsActive = false;
	}
}
