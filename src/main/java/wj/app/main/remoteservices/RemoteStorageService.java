/*
 * Exposes storage queries to other processes by publishing an AIDL IStorageService stub. Every
 * method of the stub passes its arguments unchanged to a static method of StorageService and
 * returns that method's result. onCreate starts StorageService as a started service, and onBind
 * gives the same stub to every client. Remote callers therefore reach the static storage methods
 * through this one binder. No state is kept here besides the stub itself; user handling, directory
 * lookups and listings are all done in StorageService.
 */
package wj.app.main.remoteservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import wj.app.main.IStorageService;
import wj.app.main.remoteservices.IpcObjects.RemoteVideo;

public class RemoteStorageService extends Service
{
    //**********************************************************************************************
    IStorageService.Stub mBinder = new IStorageService.Stub()
    {
        // Each override below runs in this service's process. Calls from other processes arrive on
        // binder threads, so StorageService's static methods can be entered by several callers at
        // the same time.
        @Override
        public List<String> listAllRootDirs() throws RemoteException
        {
            // For a caller in another process, the list is written into a parcel and read back as
            // a new list. Later changes on either side are not shared. Nothing here catches
            // exceptions, so any unchecked exception from StorageService escapes the binder call.
            return StorageService.listAllRootDirs();
        }

        @Override
        public List<String> getAllUsers() throws RemoteException
        {
            return StorageService.getAllUsers();
        }

        @Override
        public boolean addUser() throws RemoteException
        {
            // addUser and rmUser take no arguments, so which user is added or removed is decided
            // entirely inside StorageService. The boolean result is passed back as it is.
            return StorageService.addUser();
        }

        @Override
        public boolean rmUser() throws RemoteException
        {
            return StorageService.rmUser();
        }

        @Override
        public String getCurrentUserName() throws RemoteException
        {
            return StorageService.getCurrentUserName();
        }

        @Override
        public List<String> listAudioDirs() throws RemoteException
        {
            return StorageService.listAudioDirs();
        }

        @Override
        public List<String> listArtists() throws RemoteException
        {
            return StorageService.listArtists();
        }

        @Override
        public List<String> listAlbums(String artistDir) throws RemoteException
        {
            return StorageService.listAlbums( artistDir );
        }

        @Override
        public List<String> listAudioTrackFiles(String artistDir, String albumDir, String trackPattern) throws RemoteException
        {
            // The artist, album and pattern strings are not checked here. Null or empty values
            // reach StorageService exactly as the caller sent them.
            return StorageService.listAudioTrackFiles( artistDir, albumDir, trackPattern );
        }

        @Override
        public String getDirectoryToAddTrackFile(String artistDir, String albumDir, String albumArt) throws RemoteException
        {
            return StorageService.getDirectoryToAddTrackFile( artistDir, albumDir, albumArt );
        }

        @Override
        public List<String> listOnlineRadios() throws RemoteException
        {
            return StorageService.listOnlineRadios();
        }

        @Override
        public String getOnlineRadioDirectory(String radioGroupName) throws RemoteException
        {
            return StorageService.getOnlineRadioDirectory( radioGroupName );
        }

        @Override
        public String getFMRadioDir() throws RemoteException
        {
            return StorageService.getFMRadioDir();
        }

        @Override
        public List<String> listVideoDirs() throws RemoteException
        {
            return StorageService.listVideoDirs();
        }

        @Override
        public List<String> listVideoFiles(boolean listDirsOnly) throws RemoteException
        {
            // listDirsOnly is forwarded as is; any filtering between directories and files happens
            // inside StorageService.
            return StorageService.listVideoFiles( listDirsOnly );
        }

        @Override
        public List<String> listProtectedVideoFiles() throws RemoteException
        {
            return StorageService.listProtectedVideoFiles();
        }

        @Override
        public List<String> listMarkedVideoFiles(String marker) throws RemoteException
        {
            return StorageService.listMarkedVideoFiles( marker );
        }

        @Override
        public String getDirectoryToAddVideoFile(String epgCode) throws RemoteException
        {
            // The EPG code is not validated here. Its meaning for directory selection is decided
            // by StorageService.
            return StorageService.getDirectoryToAddVideoFile( epgCode );
        }

        @Override
        public List<String> listNaviDirs() throws RemoteException
        {
            return StorageService.listNaviDirs();
        }

        @Override
        public String getDirectoryToAddPinFile(String mapTypeName) throws RemoteException
        {
            return StorageService.getDirectoryToAddPinFile( mapTypeName );
        }

        @Override
        public String getDirectoryToAddGroupFile(String mapTypeName) throws RemoteException
        {
            return StorageService.getDirectoryToAddGroupFile( mapTypeName );
        }

        @Override
        public List<String> listPinFiles() throws RemoteException
        {
            return StorageService.listPinFiles();
        }

        @Override
        public List<String> listGroupFiles() throws RemoteException
        {
            return StorageService.listGroupFiles();
        }

        @Override
        public List<String> listMapTypes() throws RemoteException
        {
            return StorageService.listMapTypes();
        }

        @Override
        public List<String> listMapDirectoryFiles(String mapTypeName) throws RemoteException
        {
            return StorageService.listMapDirectoryFiles( mapTypeName );
        }

        @Override
        public String getDirectoryToAddMapFile(String mapTypeName, String subDirName) throws RemoteException
        {
            return StorageService.getDirectoryToAddMapFile( mapTypeName, subDirName );
        }

        @Override
        public List<String> listMapPolygons(String mapTypeName) throws RemoteException
        {
            return StorageService.listMapPolygons( mapTypeName );
        }

        @Override
        public String getDirectoryToAddPolygonFile(String mapTypeName, String fileName) throws RemoteException
        {
            return StorageService.getDirectoryToAddPolygonFile( mapTypeName, fileName );
        }

        @Override
        public List<String> listPathways() throws RemoteException
        {
            return StorageService.listPathways();
        }

        @Override
        public String getDirectoryToAddPathwayFile(String fileName) throws RemoteException
        {
            return StorageService.getDirectoryToAddPathwayFile( fileName );
        }

        // Unlike the other overrides, this one declares no RemoteException, which an override is
        // allowed to drop. RemoteVideo items have to be parcelable to cross the AIDL interface.
        @Override
        public List<RemoteVideo> listRemoteVideos(String startDate, String endDate)
        {
            // The start and end date strings are forwarded without parsing, so their format and
            // range rules are whatever StorageService expects.
            return StorageService.listRemoteVideos( startDate, endDate );
        }
    }; //.........................................................................................
    //**********************************************************************************************
    //**********************************************************************************************
    @Override
    public void onCreate()
    {
        // The explicit intent puts StorageService into the started state, so its lifetime does not
        // depend on clients bound here. The static calls in the stub do not start it by
        // themselves.
        startService( new Intent(this, StorageService.class) );
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The intent is ignored. Every client gets this one stub instance, whatever intent it
        // binds with.
        return mBinder;
    }
}
//==============================================================================================
