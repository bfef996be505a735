/*
 * Wraps a Java-WebSocket client that, for wss URIs, opens its socket through a BKS trust store
 * with strict hostname checks. It streams files to the server in three ways: a whole file as
 * binary frames, the rest of a file from a byte offset, or one Base64 package inside JSON text.
 * Each send call stores its SocketListener, and onMessage and onError later forward to it, so
 * replies reach the listener of the most recent send. Incoming text is first checked for answer
 * codes 403 and 409, which call the bad-token listener. The connection listener is told when the
 * socket opens and closes.
 */
package ru.pelnorex.netlib;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileLock;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import ru.pelnorex.netlib.exceptions.FileSendException;
import ru.pelnorex.netlib.exceptions.TokenException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.outgoing.VideoFileTransferPackage;

import wj.app.lib.logger.Logger;

public class SocketConnection extends WebSocketClient {

	/**
	 * Largest frame sent by the binary sendFile variants: 512 KiB, that is 524288 bytes.
	 */
	private static final int BUFFER_SIZE = 512 * 1024;
	
	/**
	 * Replaced by every send call and read by onMessage and onError; it stays null until the first
	 * send, and both handlers check for that.
	 */
	private SocketListener socketListener;
	/**
	 * Set only by the four-argument constructor; onOpen and onClose call it.
	 */
	private SocketConnectionListener socketConnectionListener;
	
	public SocketConnection(URI serverUri) {
		super(serverUri);
	}

	/**
	 * For a wss URI the TLS socket is built here, before any connect; other schemes keep the
	 * library's default socket. Any failure while loading the store or creating the socket becomes
	 * an AssertionError.
	 */
	public SocketConnection(Context context, URI serverUri, Draft draft, SocketConnectionListener socketConnectionListener) {
		super(serverUri, draft);
		this.socketConnectionListener = socketConnectionListener;
		
		boolean isSSL = serverUri.getScheme().equals("wss");
		
		try {
			if (isSSL) {
				KeyStore trusted = KeyStore.getInstance("BKS");
				InputStream in = null;
				
				if (context != null)
					in = context.getResources().openRawResource(R.raw.keystore);
				try {
					trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
				} finally {
					in.close();
				}
		
				SSLSocketFactory sf = new SSLSocketFactory(trusted);
				sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				setSocket(sf.createSocket());
			}
			
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {Logger.instance().i("Connected: " + getURI()); socketConnectionListener.onSocketOpen();}

	/**
	 * Runs the token check on every text frame before forwarding it; these are codes 403 and 409,
	 * where HttpsConnection checks 401 and 404. A frame that can't be parsed is only logged and is
	 * still forwarded.
	 */
	@Override
	public void onMessage(String message) {
		Logger.instance().d("<< " + message);
		
    	try {
			BaseAnswer answer = JsonParser.parseBaseAnswer(message);
			
			if ((answer != null) && (answer.getCode() == 403 || answer.getCode() == 409)) {
				Api.getBadTokenListener().onBadToken();
				throw new TokenException();
			}
		} catch (Exception e) {
			Logger.instance().e(e);
		}
		
		if (socketListener != null)
			socketListener.onMessage(message);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {Logger.instance().i("Disconnected: " + getURI() + " Code: " +  code + " " + reason); socketConnectionListener.onSocketClose();}

	/**
	 * Logs the message, or the exception's toString when the message is null, tells the last
	 * send's listener, then closes the connection.
	 */
	@Override
	public void onError(Exception e) {
		Logger.instance().e((e.getMessage() != null) ? e.getMessage() : e.toString());
		if (socketListener != null)
			socketListener.onError(e);
		
		close();
	}
	
	/**
	 * Not-connected exceptions are logged and not rethrown, so a send on a closed socket returns
	 * and the listener hears nothing.
	 */
	public void sendString(SocketListener socketListener, String message) {
		Logger.instance().d(">> " + message);
		this.socketListener = socketListener;
		
		try {
			send(message);
		}
		catch (NotYetConnectedException e) {Logger.instance().e(e.getMessage());}
		catch (WebsocketNotConnectedException e) {Logger.instance().e(e.getMessage());}
	}
	
	/**
	 * Sends the whole file as consecutive binary frames of up to BUFFER_SIZE bytes while holding
	 * an exclusive lock on it; tryLock returns null when another process holds a lock, and that is
	 * reported as FileSendException.
	 */
	public void sendFile(final SocketListener socketListener, File file, StatusBinder statusBinder) throws FileSendException {
		Logger.instance().d(">> Send binary: " + file.getName());
		this.socketListener = socketListener;
		
		try {
			// Opened in rw mode because an exclusive lock needs a channel open for writing.
			RandomAccessFile randFile = new RandomAccessFile(file, "rw");
			try {
			FileLock lock = randFile.getChannel().tryLock();
			
			if (lock == null) {
				throw new FileSendException("File locked: " + file.getAbsolutePath());
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int read = 0;
				long fileSize = file.length();
				long developed = 0;
				
				boolean viaMobileInternet = Api.videoViaMobileInternet;
				
				l1: while((read = fis.read(buffer)) != -1) {
					long tmStart = System.currentTimeMillis();
					
					// send(byte[]) transmits the whole array, so a short read is copied into an
					// array of exactly read bytes; a 1300000-byte file ends with a read of 251424
					// after two full frames.
					if (read < BUFFER_SIZE) {
						byte[] buffer2 = new byte[read];
						System.arraycopy(buffer, 0, buffer2, 0, read);
						buffer = buffer2;
					}
					
					// Polls every 100 ms until the socket's outgoing queue is empty, so frames are
					// handed to the socket one at a time; tmStart is already taken, so the wait
					// counts toward the timing.
					while(this.hasBufferedData()) {
						try {
							 Thread.sleep(100);
						}
						catch (InterruptedException e) {Logger.instance().w(e.getMessage());}
					}
					
					send(buffer);
					
					long tmEnd = System.currentTimeMillis();
					
					long connectionSpeed = 0;
					
					try {
						// The divisor is whole seconds, so a frame under 1000 ms divides by zero
						// and leaves the speed at 0; 524288 bytes in 2500 ms gives 524288/2 =
						// 262144 bytes per second.
						connectionSpeed = read/((tmEnd - tmStart)/1000);
					}
					catch (ArithmeticException e){}
					
					developed = developed + read;
					
					if (statusBinder != null) {
						statusBinder.setConnectionSpeed(connectionSpeed);
						// Percent of the file sent so far: 1048576 of 4194304 bytes gives 25. An
						// empty file never enters the loop, so fileSize is non-zero here.
						statusBinder.setFilePercent((int)(developed * 100 / fileSize));
					}
												
					// The flag is read once before the loop, and only a change from true to false
					// stops the transfer, after the package state is reset; the catch also covers
					// a null statusBinder.
					if (viaMobileInternet) {
						if (viaMobileInternet != Api.videoViaMobileInternet) {
							try {
								statusBinder.resetCurrentPackageState();
							} catch (Exception e) {Logger.instance().w(e.getMessage());}
							break l1;
						}
					}
					
				}
				
				// Progress is zeroed after the loop whether it ran to the end or stopped early.
				if (statusBinder != null) {
					statusBinder.setConnectionSpeed(0);
					statusBinder.setFilePercent(0);
				}
				
				} finally {
					fis.close();
				}
				// On an exception the finally blocks close the stream and the file, which frees the lock.
				lock.release();
			}
			} finally {
				randFile.close();
			}
		}
		catch (FileNotFoundException e)
		{
			throw new FileSendException("File not found: " + file.getAbsolutePath(), e);
		}
		catch (IOException e)
		{
			throw new FileSendException(e);
		}
	}
	
	/**
	 * Works like the whole-file variant but starts at byte chunkPosition and caps each frame at
	 * chunkSize; the loop still runs to end of file unless the mobile flag drops. Progress counts
	 * from chunkPosition: starting at 2097152 of 4194304 bytes, the first 524288-byte frame
	 * reports (2621440*100)/4194304 = 62.
	 */
	public void sendFile(final SocketListener socketListener, File file, long chunkPosition, int chunkSize, StatusBinder statusBinder) throws FileSendException {
		Logger.instance().d(">> Send binary: " + file.getName());
		this.socketListener = socketListener;
		
		try {
			RandomAccessFile randFile = new RandomAccessFile(file, "rw");
			try {
			FileLock lock = randFile.getChannel().tryLock();
			
			if (lock == null) {
				throw new FileSendException("File locked: " + file.getAbsolutePath());
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
				byte[] buffer = new byte[BUFFER_SIZE > chunkSize ? chunkSize : BUFFER_SIZE];
				int read = 0;
				long fileSize = file.length();
				long developed = chunkPosition;
				
				// A start at or past the end sends nothing and only zeroes the progress.
				if (chunkPosition < fileSize) {
					boolean viaMobileInternet = Api.videoViaMobileInternet;
					
					fis.skip(chunkPosition);
					
					// the buffer may have been shrunk to the last short read, so its current length is the limit
					l1: while((read = fis.read(buffer, 0, buffer.length)) != -1) {
						long tmStart = System.currentTimeMillis();
						
						if (read < buffer.length) {
							byte[] buffer2 = new byte[read];
							System.arraycopy(buffer, 0, buffer2, 0, read);
							buffer = buffer2;
						}
						
						while(this.hasBufferedData()) {
							try {
								 Thread.sleep(100);
							}
							catch (InterruptedException e) {Logger.instance().w(e.getMessage());}
						}
						
						send(buffer);
						
						long tmEnd = System.currentTimeMillis();
						
						long connectionSpeed = 0;
						
						try {
							// Extra 100 ms pause after each frame; tmEnd was taken before it, so
							// the speed figure leaves it out.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						try {
							connectionSpeed = read/((tmEnd - tmStart)/1000);
						}
						catch (ArithmeticException e){}
						
						developed = developed + read;
						
						if (statusBinder != null) {
							statusBinder.setConnectionSpeed(connectionSpeed);
							statusBinder.setFilePercent((int)(developed * 100 / fileSize));
						}
													
						if (viaMobileInternet) {
							if (viaMobileInternet != Api.videoViaMobileInternet) {
								try {
									statusBinder.resetCurrentPackageState();
								} catch (Exception e) {Logger.instance().w(e.getMessage());}
								break l1;
							}
						}
						
					}
				}
				if (statusBinder != null) {
					statusBinder.setConnectionSpeed(0);
					statusBinder.setFilePercent(0);
				}
				
				} finally {
					fis.close();
				}
				lock.release();
			}
			} finally {
				randFile.close();
			}
		}
		catch (FileNotFoundException e)
		{
			throw new FileSendException("File not found: " + file.getAbsolutePath(), e);
		}
		catch (IOException e)
		{
			throw new FileSendException(e);
		}
	}
	
	/**
	 * Sends one package: the bufSize bytes at index vftp.getPosition(), Base64-encoded into vftp
	 * and serialised as one JSON text frame. After sending, the position has moved up by one, so
	 * repeated calls walk through the file; position 3 with bufSize 65536 reads from offset 196608
	 * and leaves position 4.
	 */
	public void sendFile(final SocketListener socketListener, VideoFileTransferPackage vftp, File file, int bufSize, StatusBinder statusBinder) throws FileSendException {
		Logger.instance().d(">> Send string: " + file.getName() + "; position: " + vftp.getPosition() + "; size: " + bufSize);
		
		this.socketListener = socketListener;
		
		try {
			RandomAccessFile randFile = new RandomAccessFile(file, "rw");
			try {
			FileLock lock = randFile.getChannel().tryLock();
			
			if (lock == null) {
				throw new FileSendException("File locked: " + file.getAbsolutePath());
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
				byte[] buffer = new byte[bufSize];
				long fileSize = file.length();
				
				boolean viaMobileInternet = Api.videoViaMobileInternet;
				
				//ищем позицию в файле
				long picketCount = vftp.getPosition();
				// picketCount is long, so the product is computed in long and large positions
				// don't overflow int.
				long offSet = picketCount * bufSize;
					
				if (offSet < fileSize) {
					fis.skip(offSet);
				}
				else {
					// Past the end there is nothing to send, so the position stays unchanged and
					// no progress is reported.
					fis.close();
					lock.release();
					randFile.close();
					return;
				}
				
				// A single read, which may return fewer than bufSize bytes; the buffer is then
				// trimmed so the Base64 text covers only the bytes read.
				long read = fis.read(buffer, 0, buffer.length);
				
				if (read != -1) {
					long tmStart = System.currentTimeMillis();
					
					if (read < buffer.length) {
						byte[] buffer2 = new byte[(int)read];
						System.arraycopy(buffer, 0, buffer2, 0, (int)read);
						buffer = buffer2;
					}
					
				    // The position is set before serialising, so the JSON carries the index of the
				    // next package, not of the data it holds.
				    vftp.setPosition((int) (picketCount + 1));
				    vftp.setData(Base64.encodeToString(buffer, Base64.NO_WRAP));
					
					send(JsonParser.toJson(vftp));
					
					long tmEnd = System.currentTimeMillis();
					
					long connectionSpeed = 0;
					
					try {
						connectionSpeed = read/((tmEnd - tmStart)/1000);
					}
					catch (ArithmeticException e){}
					
					if (statusBinder != null) {
						statusBinder.setConnectionSpeed(connectionSpeed);
						// Progress counts up to the end of this package: offset 196608 plus 65536
						// read of a 524288-byte file gives 50.
						statusBinder.setFilePercent((int)((offSet + read) * 100 / fileSize));
					}
												
					// Unlike the binary variants there is no loop to stop, so a drop of the mobile
					// flag only resets the package state after this package has been sent.
					if (viaMobileInternet) {
						if (viaMobileInternet != Api.videoViaMobileInternet) {
							try {
								statusBinder.resetCurrentPackageState();
							} catch (Exception e) {Logger.instance().e(e.getMessage());}
						}
					}
				}
				
				} finally {
					fis.close();
				}
				lock.release();
			}
			} finally {
				randFile.close();
			}
		}
		catch (FileNotFoundException e)
		{
			throw new FileSendException("File not found: " + file.getAbsolutePath(), e);
		}
		catch (IOException e)
		{
			throw new FileSendException(e);
		}
	}
}
