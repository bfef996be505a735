package wj.app.main;

import wj.app.main.remoteservices.IpcObjects.RemoteVideo;

interface IStorageService {
    List<String> listAllRootDirs();

    List<String> getAllUsers();

    boolean addUser();

    boolean rmUser();

    String getCurrentUserName();

    List<String> listAudioDirs();

    List<String> listArtists();

    List<String> listAlbums(String artistDir);

    List<String> listAudioTrackFiles(String artistDir, String albumDir, String trackPattern);

    String getDirectoryToAddTrackFile(String artistDir, String albumDir, String albumArt);

    List<String> listOnlineRadios();

    String getOnlineRadioDirectory(String radioGroupName);

    String getFMRadioDir();

    List<String> listVideoDirs();

    List<String> listVideoFiles(boolean listDirsOnly);

    List<String> listProtectedVideoFiles();

    List<String> listMarkedVideoFiles(String marker);

    String getDirectoryToAddVideoFile(String epgCode);

    List<String> listNaviDirs();

    String getDirectoryToAddPinFile(String mapTypeName);

    String getDirectoryToAddGroupFile(String mapTypeName);

    List<String> listPinFiles();

    List<String> listGroupFiles();

    List<String> listMapTypes();

    List<String> listMapDirectoryFiles(String mapTypeName);

    String getDirectoryToAddMapFile(String mapTypeName, String subDirName);

    List<String> listMapPolygons(String mapTypeName);

    String getDirectoryToAddPolygonFile(String mapTypeName, String fileName);

    List<String> listPathways();

    String getDirectoryToAddPathwayFile(String fileName);

    List<RemoteVideo> listRemoteVideos(String startDate, String endDate);
}
