package wj.app.main.remoteservices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.GetVideoFragmentsAnswer;
import ru.pelnorex.netlib.model.incoming.VideoFragment;
import ru.pelnorex.netlib.model.outgoing.GetVideoFragmentsPackage;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.IpcObjects.RemoteVideo;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.Constants;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.tests.StorageServiceTest;

public class StorageService extends Service{

    private static StorageService instance;
    private static StorageManager mStorageManager;
    private static ArrayList<String> mAllRootDirs;
    private BroadcastReceiver storageReceiver;

    public static StorageService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so after the process is killed the service is not restarted until something
        // starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        if (mStorageManager==null)
            mStorageManager = (StorageManager) this.getSystemService(Context.STORAGE_SERVICE);

        storageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any mount or unmount drops the cache before rebuilding it, so volumes that were
                // added or removed show up in later calls.
                mAllRootDirs=null;
                try {
                    listAllRootDirs();
                }
                catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file"); // the media broadcasts carry the volume as a file: URI
        registerReceiver(storageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        mAllRootDirs=null;
        try{
            // This is ignored if the receiver was never registered or was already removed.
            unregisterReceiver(storageReceiver);
        }catch(Exception ex){}
    }


    /**
     * Synchronized because the media receiver and callers on other threads both reset and rebuild
     * the shared static mAllRootDirs.
     */
    public static synchronized List<String> listAllRootDirs() throws RemoteException {

        // The cached list is reused only while the service instance is alive. Without a running
        // service, every call rescans the volumes and rebuilds the list.
        if (mAllRootDirs!=null && instance!=null) {
            return mAllRootDirs;
        }

        String[] storageVolumes= new String[0];
        try {
            if (mStorageManager==null)
                mStorageManager = (StorageManager) MainApp.getInstance().getSystemService(Context.STORAGE_SERVICE);

            // getVolumePaths is reached through reflection. If the lookup or the call fails,
            // storageVolumes stays an empty array and the method returns an empty list rather than
            // throwing.
            Method m = mStorageManager.getClass().getMethod("getVolumePaths");
            storageVolumes = (String[])m.invoke(mStorageManager);
        }
        catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        mAllRootDirs = new ArrayList<String>();
        for(String volume : storageVolumes) {

            //ищем папку корневую для Way Journal
            File f=new File(volume+ "/WayJournal/");
            // A plain file named WayJournal blocks that volume. The volume is included only when
            // the folder already exists or mkdirs succeeds.
            if (!f.isFile()) {
                if (!f.exists())
                    f.mkdirs();
                if (f.exists()) {//все в порядке, папка там есть - добавляем в список
                    mAllRootDirs.add(f.getAbsolutePath());
                }
            }
        }
        return mAllRootDirs;
    }

    //возвращает полные пути ко всем папкам пользователей в разных разделах
    //например /storage/sdcard/WayJournal/Audio/AudioTracks/Ivanov
    public static List<String> getAllUsers() throws RemoteException {

        HashSet<String> users=new HashSet<String>();
        List<String> usersDirs=listAudioDirs();
        for (int i=0;i<usersDirs.size();i++)//Audio folders
            usersDirs.set(i,usersDirs.get(i)+"/AudioTracks/");
        usersDirs.addAll(listVideoDirs());//video folders
        for (String dir:usersDirs) {
            File root = new File(dir);
            if (root.isDirectory()) {
                FileFilter fileFilter = new FileFilter() {
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                };
                // listFiles can return null, for example on an I/O error, even after the
                // isDirectory check.
                File[] userDirs = root.listFiles(fileFilter);
                for (File f:userDirs)
                    users.add(f.getAbsolutePath());
            }
        }

        // The set removes duplicates, so the order of the result is not defined.
        List<String> userPaths= new ArrayList(users);

        return userPaths;
    }

    public static boolean addUser() throws RemoteException {
        return false /*not supported*/;
    }


    public static boolean rmUser() throws RemoteException {
        return false /*not supported*/;
    }


    //возвращает список абсолютных путей корневых директорий для раздела Audio
    public static List<String> listAudioDirs() throws RemoteException {
        return getDirsOfSection("Audio");
    }


    //возвращает список абсолютных путей к папкам всех артистов/исполнителей
    //TODO ? возможно стоит ограничить по типу файлов (TEST темплейтом) ??
    public static List<String> listArtists() throws RemoteException {
        List<File> artists=getArtistDirs();
        HashSet<String> artistNames=new HashSet<>();
        for(File a:artists)
            artistNames.add(a.getAbsolutePath());
        return new ArrayList(artistNames);
    }

    //это абсолютные пути
    private static List<File> getArtistDirs() throws RemoteException {

        List<File> userDirs=listUserAudioDirs();
        List<File> artists=new ArrayList<File>();
        for(File userdir:userDirs)//всех исполнителей первого уровня вложенных
        {
            File[] artistFiles=userdir.listFiles();
            // A user directory that cannot be listed is passed over; the ones after it are still scanned.
            if (artistFiles==null)//не существует такая директория
                continue;
            for(File  artistDir:artistFiles) {
                if (artistDir!=null&&artistDir.exists() && artistDir.isDirectory())
                    artists.add(artistDir);
            }

        }
        return artists;
    }

    //все директории для всех user (например: Audio/User, Audio/Driver):
    public static List<File> listUserAudioDirs() {
        List<File> userAudioDirs=new ArrayList<File>();

        List<String> audioDirs=null;
        try {
            audioDirs= listAudioDirs();
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
            return userAudioDirs;
        }
        for (int i=0;i< audioDirs.size();i++)
            audioDirs.set(i, audioDirs.get(i) + File.separator +"AudioTracks");
        for(String audiodir:audioDirs) {

            File[] userDirs=getUserDirectory(audiodir);
            for(File userdir:userDirs) {
                userAudioDirs.add(userdir);
            }
        }
        return userAudioDirs;
    }

    //возвращает список абсолютных путей к папкам всех альбомов исполнителя
    public static List<String> listAlbums(String artist) throws RemoteException {
        List<File> albums=getAlbumsDirs(artist);
        HashSet<String> a=new HashSet<>();
        for(File alb:albums)
            a.add(alb.getAbsolutePath());
        return new ArrayList(a);
    }

    //возвращает папки всех альбомов
    private static List<File> getAlbumsDirs( String artist) throws RemoteException {
        List<File> albums=new ArrayList<File>();
        if (artist!=null) {//ищем наборы альбомов исполнителей во всех рабочих папках пользователя
            List<File> audioDirs = listUserAudioDirs();
            for (File audioDir : audioDirs) {//для каждого раздела где есть папки исполнителей(артистов)

                File artistDir = new File(audioDir, artist);
                // The artist folder is created in every user audio directory even when it is only
                // being looked up. A lookup therefore has the side effect of leaving empty folders
                // behind.
                artistDir.mkdirs();

                if (artistDir.isDirectory()) {
                    FileFilter fileFilter = new FileFilter() {
                        public boolean accept(File file) {
                            return file.isDirectory();
                        }
                    };
                    File[] files = artistDir.listFiles(fileFilter);
                    if (files!=null)
                        for(File f:files)
                            albums.add(f);
                }
            }
        }

        return albums;
    }


    //все праметры - имена (nullable); возвращает список пути до файлов аудио треков
    //artist, album как паки, т.е. домашняя папка пользователя/artist/album
    public static List<String> listAudioTrackFiles(String artist, String album, String patternRegExp) throws RemoteException  {

        // The pattern is lowercased once and matched against lowercased names, which makes the
        // match case-insensitive. A literal name that is not a valid regex still matches through
        // the equality check, and a PatternSyntaxException only means no regex match.
        final String pattern=patternRegExp==null?".*":patternRegExp.toLowerCase();

        List<File> albums=getAlbumsDirs(artist);
        List<String> tracks =new ArrayList<String>();
        if (albums!=null)
            for(File albumDir: albums) {
                // equalsIgnoreCase returns false for a null album, so a null album yields an empty
                // list. A null artist also yields an empty list, because no album directories are
                // collected for it.
                if (albumDir.getName().equalsIgnoreCase(album)) {
                    FilenameFilter fileNameFilter = new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            boolean ret=false;
                            if (filename.toLowerCase().equalsIgnoreCase(pattern))
                                ret=true;
                            else {
                                try {
                                    ret=filename.toLowerCase().matches(pattern);
                                } catch (PatternSyntaxException ex) {
                                    //ignore
                                }
                            }
                            return ret;
                        }
                    };
                    File[] mediaFiles = albumDir.listFiles(fileNameFilter);
                    for(File mf:mediaFiles)
                        tracks.add(mf.getAbsolutePath());
                }
            }
        return tracks;

    }


    //возвращает полный путь(папку) сохранения файла
    public static String getDirectoryToAddTrackFile(String artist, String album, String filename) throws RemoteException {


        // The filename is used as a regex. Regex metacharacters in it, such as dots, widen the
        // match before getMatchFilePath narrows it by exact name.
        List<String> audioTrackFiles=listAudioTrackFiles(artist, album, filename);
        String fileFound= getMatchFilePath(filename, audioTrackFiles);

        if (fileFound==null) {//если такой файл не найден выбираем в какой раздел его сохранить

            List<File> audioDirs = listUserAudioDirs();
            ArrayList<String> dirsSrc=new ArrayList<>();
            for (File audioDir:audioDirs) {//для каждого раздела где есть папки исполнителей(артистов)
                // A null artist or album is concatenated as the text "null", creating a folder by
                // that name.
                File albumDir=new File(audioDir.getAbsolutePath()+File.separator+artist+File.separator+album);
                albumDir.mkdirs();
                dirsSrc.add(albumDir.getAbsolutePath());
            }

            fileFound=getLargestDir(dirsSrc,"");
        }

        return fileFound;
    }

    //возвращает список станций
    public static List<String> listOnlineRadios() throws RemoteException{

        List<String> radios = new ArrayList<>();
        // This always uses the primary external storage, unlike sections resolved through
        // getDirsOfSection. The doubled slash is collapsed by File.
        File onlineRadioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//WayJournal/Audio/OnlineRadio");
        if (!onlineRadioDir.exists()) onlineRadioDir.mkdirs();

        File[] radiosDirs = onlineRadioDir.listFiles();
        if (radiosDirs != null && radiosDirs.length > 0) {
            for (File radioDir : radiosDirs){
                radios.add(radioDir.getName());
            }
        }

        return radios;
    }


    //возвращает папку преднозначеную для сохранения данных конкретной станции(stationId)
    public static String getOnlineRadioDirectory(String stationId) throws RemoteException{

        // A null stationId creates a folder named "null".
        File onlineRadioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//WayJournal/Audio/OnlineRadio/"+stationId);
        if (!onlineRadioDir.exists()) onlineRadioDir.mkdirs();

        return onlineRadioDir.getAbsolutePath();
    }

    public static String getFMRadioDir() throws RemoteException{
        File onlineRadioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//WayJournal/Audio/FmRadio");
        if (!onlineRadioDir.exists()) onlineRadioDir.mkdirs();

        return onlineRadioDir.getAbsolutePath();
    }

    public static List<String> listVideoDirs() throws RemoteException {
        return getDirsOfSection("Video");
    }

    public static List<RemoteVideo> listRemoteVideos(String dateFrom, String dateTo){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // A missing end date gives a one-day range. Reversed dates are swapped, so the request
        // always goes from the earlier date to the later one, and an unparseable date returns an
        // empty list.
        if (dateTo == null) dateTo = dateFrom;
        try {
            Date from = sdf.parse(dateFrom);
            Date to = sdf.parse(dateTo);

            if (from.after(to)){
                String tempStringDate = dateFrom;
                dateFrom = dateTo;
                dateTo = tempStringDate;
            }

        } catch (ParseException e) {
            //TODO обработать
            e.printStackTrace();
            return new ArrayList<>();
        }

        // Single-element arrays let the anonymous listener write results that this method then
        // reads while it polls.
        final boolean[] wait = {true};
        final GetVideoFragmentsAnswer[] getVideoFragmentsAnswer = {null};
        NULECProvider.requestVideoFragments(MainApp.getInstance(), new HttpsListener<GetVideoFragmentsAnswer>() {
            @Override
            public void onMessage(GetVideoFragmentsAnswer data) {
                getVideoFragmentsAnswer[0] = data;
                wait[0] = false;
            }

            @Override
            public void onError(Exception e) {
                wait[0] = false;
                Logger.instance().e("_parser" + e.toString());
            }
        }, new GetVideoFragmentsPackage(NULECProvider.getUserController().getTrackId(), dateFrom, dateTo));


        // wait for the answer for at most 10 seconds
        final long startTime = System.currentTimeMillis();
        // This blocks the calling thread, checking every 100 ms for up to 10,000 ms. After a
        // timeout or an error the answer stays null, and an empty list is returned.
        while (wait[0] && System.currentTimeMillis() - startTime < 10000L){
            try {
                java.lang.Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<RemoteVideo> remoteVideos;

        if (getVideoFragmentsAnswer[0] != null && getVideoFragmentsAnswer.length > 0){

            List<VideoFragment> videoFragments = new ArrayList<>();

            // The before and after fragments bracket the in-range fragments, and this order is
            // kept in the result.
            if (getVideoFragmentsAnswer[0].getVideoFragment_before() != null)
                videoFragments.add(getVideoFragmentsAnswer[0].getVideoFragment_before());

            videoFragments.addAll(getVideoFragmentsAnswer[0].getVideoFragments());

            if (getVideoFragmentsAnswer[0].getVideoFragment_after() != null)
                videoFragments.add(getVideoFragmentsAnswer[0].getVideoFragment_after());

            remoteVideos = new ArrayList<>();

            for (VideoFragment videoFragment : videoFragments){
                RemoteVideo remoteVideo = new RemoteVideo(videoFragment.getCodec(), videoFragment.getTime(), videoFragment.getDateCreateRAW(), videoFragment.getSize(), videoFragment.getPhotoUrl(), videoFragment.getUrl());
                remoteVideos.add(remoteVideo);
            }

        }else {
            Logger.instance().d("_parser:null");
            remoteVideos = new ArrayList<>();
        }

        return remoteVideos;
    }

    //return all video files from the user video directories
    public static List<String> listVideoFiles(boolean listVideos) throws RemoteException {
        return listVideoFileOptions(listVideos, false, null);
    }

    public static List<String> listProtectedVideoFiles() throws RemoteException{
        return listVideoFileOptions(true, true, null);
    }

    public static List<String> listMarkedVideoFiles(String marker) throws RemoteException{
        return listVideoFileOptions(true, false, marker);
    }

    private static List<String> listVideoFileOptions(boolean listVideos, boolean includeLockedForder, String marker) throws RemoteException {
        List<String> files = new ArrayList<>();
        List<String> directories = listVideoDirs();

        for (String dir : directories){
            File[] usersDirs = getUserDirectory(dir);
            if (usersDirs != null && usersDirs.length > 0){
                for (File usersDir : usersDirs){
                    // In protected mode only the Locked subfolder of each user directory is
                    // scanned. Otherwise the user directory itself is scanned.
                    if (includeLockedForder && usersDir.isDirectory()) {
                        // In protected mode the listVideos flag is ignored, because
                        // listVideoFileOptions is called with true.
                        addAllFilesFromDirectoryToList(new File(usersDir.getPath() + "/" + "Locked"), files,  Constants.VIDEO_FILE_NAME_REGEXP.pattern(), listVideos, marker);
                    } else {
                        addAllFilesFromDirectoryToList(usersDir, files,  Constants.VIDEO_FILE_NAME_REGEXP.pattern(), listVideos, marker);
                    }
                }
            }
        }
        return files;
    }


    //возвращает полный путь(папку) сохранения файла
    public static String getDirectoryToAddVideoFile(String filename) throws RemoteException {
        List<String> videoFiles=listVideoFiles(true);
        String filePath=getMatchFilePath(filename, videoFiles);// iterate through all list of video files to find match
        if (filePath!=null) {
            Logger.instance().d("found file " + filename + " in directory: " + filePath);
        }
        else {//если такой файл не найден выбираем в какой раздел его сохранить
            List<String> videoDirsSrc = listVideoDirs();
            // Video files go into a per-user folder under the largest Video section; when the
            // login is null the username part is "null".
            filePath = getLargestDir(videoDirsSrc, StorageServiceTest.TestIsActive?StorageServiceTest.TEST_USERNAME:NULECProvider.getUserController().getLogin());
        }
        return filePath;
    }

    //navigator
    public static List<String> listNaviDirs() throws RemoteException {
        return getDirsOfSection("Navigator");
    }

    //список путей ко всем файлам пинов
    public static List<String> listPinFiles() throws RemoteException {
        List<String> pinDirs=getDirsOfSection("Navigator/Pins");
        List<String> pins=new ArrayList<>();
        for (String pinDir : pinDirs) {
            File[] files=new File(pinDir).listFiles();
            if (files!=null) {
                for (File file : files) {
                    pins.add(file.getAbsolutePath());
                }
            }
        }
        return pins;
    }


    //возвращает полный путь(папку) сохранения файла
    // if pin name exists in pins list get pin's file parent directory otherwise get the biggest dir by capacity
    public static String getDirectoryToAddPinFile(String filename) throws RemoteException {
        List<String> pinFiles=listPinFiles();
        String file=getMatchFilePath(filename, pinFiles);// iterate through all list of pin files to find match
        if (file==null) {//если такой файл не найден выбираем в какой раздел его сохранить
            //Pins is not a section; it is subfolder in Navigator folder !
            file =getLargestDir(listNaviDirs(), "Pins");
        }
        return file;
    }

    public static List<String> listGroupFiles() throws RemoteException {
        List<String> grpDirs=getDirsOfSection("Navigator"+File.separator+"Pins"+File.separator+"groups");
        List<String> grps=new ArrayList<>();
        for (String grpDir : grpDirs) {
            File[] files=new File(grpDir).listFiles();
            if (files!=null) {
                for (File file : files) {

                    grps.add(file.getAbsolutePath());
                }
            }
        }
        return grps;

    }

    public static String getDirectoryToAddGroupFile(String filename) throws RemoteException {
        List<String> grpFiles=listGroupFiles();
        String file=getMatchFilePath(filename, grpFiles);// iterate through all list of group files to find match
        if (file==null) {//если такой файл не найден выбираем в какой раздел его сохранить

            List<String> naviDirsSrc = listNaviDirs();
            file =getLargestDir(naviDirsSrc, "Pins"+File.separator+"groups");
        }
        return file;
    }

    /**
     *    Maps section
     */

    public static List<String> listMapTypes() throws RemoteException {
        List<String> mapPaths=getDirsOfSection("Navigator/graphhopper/maps");
        List<String> mapTypes=new ArrayList<>();
        for (String mapPath:mapPaths){
            File d=new File(mapPath);
            if (d.isDirectory()) {
                File[] typePaths = d.listFiles();
                // listFiles can return null even after the isDirectory check.
                for (File typePath : typePaths) {
                    if (typePath.isDirectory())
                        mapTypes.add(typePath.getName());
                }
            }
        }
        return mapTypes;
    }



    public static List<String> listMapDirectoryFiles(String type) throws RemoteException {

        List<String> mapDirs=getDirsOfSection("Navigator/graphhopper/maps/"+type);
        List<String> maps=new ArrayList<>();
        for (String mapDir : mapDirs) {
            // Only the top level of the map type directory is scanned, and files that have a
            // marker sibling are skipped.
            addAllFilesFromDirectoryToList(new File(mapDir),maps,".*", false, null);
        }
        return maps;

    }

    public static String getDirectoryToAddMapFile(String type,String filename) throws RemoteException {
        List<String> files=listMapDirectoryFiles(type);
        String file=getMatchFilePath(filename, files);// iterate through all list of map files to find match
        if (file==null) {//если такой файл не найден выбираем в какой раздел его сохранить
            List<String> mapDirs = getDirsOfSection("Navigator/graphhopper/maps/"+type);
            file =getLargestDir(mapDirs, "");
        }
        return file;
    }



    public static List<String> listMapPolygons(String type) throws RemoteException {

        List<String> polyDirs=getDirsOfSection("Navigator/graphhopper/maps/"+type+"/polygons");
        List<String> polys=new ArrayList<>();
        for (String mapDir : polyDirs) {
            addAllFilesFromDirectoryToList(new File(mapDir),polys,".*", false, null);
        }
        return polys;
    }

    public static String getDirectoryToAddPolygonFile(String type,String filename) throws RemoteException {
        List<String> files=listMapPolygons(type);
        String file=getMatchFilePath(filename, files);// iterate through all list of polygon files to find match
        if (file==null) {//если такой файл не найден выбираем в какой раздел его сохранить
            List<String> polyDirs = getDirsOfSection("Navigator/graphhopper/maps/"+type+"/polygons");
            file =getLargestDir(polyDirs, "");
        }
        return file;
    }



    /**
     *      Pathways section
     */


    public static List<String> listPathways() throws RemoteException {
        String username;
        if (StorageServiceTest.TestIsActive)
            username=StorageServiceTest.TEST_USERNAME;
        else
            username=NULECProvider.getUserController().getLogin();

        List<String> pathwayDirs=getDirsOfSection("Navigator/Pathways/"+username);
        List<String> pathwayFiles=new ArrayList<>();
        for (String dirPath : pathwayDirs) {
            addAllFilesFromDirectoryToList(new File(dirPath),pathwayFiles,".*", false, null);
        }
        return pathwayFiles;

    }

    public static String getDirectoryToAddPathwayFile(String filename) throws RemoteException {
        String username;
        if (StorageServiceTest.TestIsActive)
            username=StorageServiceTest.TEST_USERNAME;
        else
            username=NULECProvider.getUserController().getLogin();

        // Matched against the pathway files and saved under Navigator/Pathways, where listPathways reads.
        List<String> pathwayFiles=listPathways();
        String file=getMatchFilePath(filename, pathwayFiles);// iterate through the list of pathway files to find match
        if (file==null) {//если такой файл не найден выбираем в какой раздел его сохранить
            List<String> rootDirs = getDirsOfSection("Navigator/Pathways/"+username);
            file =getLargestDir(rootDirs, "");
        }
        return file;
    }

    private static boolean createDirIfNotExists(String dir){
        boolean ret = false;
        File file = new File(dir);
        // Returns true only when the path ends up as a directory. An existing plain file yields
        // false.
        if (file.exists()) ret = file.isDirectory();
        else ret = file.mkdirs();
        return ret;
    }

    /**
     *                   SERVICE'S PRIVATE METHODS
     */


    //add all files matching nameRegExp from folder (and subfolders if gotoDeep) to file list
    //marker: if set, only files having a "<file>.<marker>" companion are added; otherwise only files without any marker file
    private static void addAllFilesFromDirectoryToList(File directory, List<String> fileList, String nameRegExp, boolean gotoDeep, final String marker) {

        if (directory==null||!directory.exists()||!directory.isDirectory())//не существует или не директория
            return;

        File[] files=directory.listFiles();
        if (files!=null)
        for(final File file:files) {//все вложенные файлики и папки

            if (file==null)//не существует такой файл
                continue;

            if (file.isDirectory()) {//директория - идем вглубь
                if (gotoDeep)
                    addAllFilesFromDirectoryToList(file, fileList, nameRegExp, true, marker);
                continue;
            }

            if (file==null||!file.exists()||!file.isFile())//не существует или не файл
                continue;

            boolean match=false;
            try {
                // Both the name and the regex are lowercased. Any failure while matching counts as
                // no match.
                match=file.getName().toLowerCase().matches(nameRegExp.toLowerCase());
            }
            catch (Exception e) {}
            if (!match) //не подходит под условие по имени файла
                continue;

            // With a marker, only files that have a "<name>.<marker>" sibling are returned. With a
            // null or empty marker, only files that have no sibling beginning with their full name
            // are returned.
            if (marker!=null&&marker.length()>=1) {//SYNC: Добавлять только файлы, только с заданным маркером
                File f=new File(file.getAbsolutePath()+"."+marker);
                if (f.exists())//только файлы с этим маркером!
                    fileList.add(file.getAbsolutePath());
            }
            else {//SYNC: Добавлять только файлы без маркера

                //вытаскиваем все файлы с таким же именем но с маркером
                File[] markedFiles = file.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // The prefix test catches any longer sibling name. For "a.mp4" that
                            // includes "a.mp40" as well as "a.mp4.sync", and either one excludes
                            // the file.
                            return filename.startsWith(file.getName()) && !filename.equals(file.getName());
                        }
                    });

                if (markedFiles==null||markedFiles.length==0) {
                    fileList.add(file.getAbsolutePath());
                }
            }
        }
    }

    /******************************************************************************
     *
     *
     * Helpers Section
     *
     * ****************************************************************************
     *
     */

    //собирает абсолютные пути для указаной секции во всех рабочих директриях
    private static List<String> getDirsOfSection(String section) throws RemoteException {

        // A copy of the cached list is made here because the loop replaces entries in place.
        // Editing the cached list directly would corrupt mAllRootDirs for every later caller.
        List<String> roots=new ArrayList<String>(listAllRootDirs());
        for(int i =0;i<roots.size();i++) {
            String dirname=roots.get(i) + "/" + section;
            // If the section directory cannot be created, the bare root path stays in the list.
            // Callers can then receive a root path in place of a section path.
            if (createDirIfNotExists(dirname))
                roots.set(i, dirname);
        }
        return roots;
    }


    //возвращает псиок имен directories для всех use или всех или имя для заданного user
    private static File[] getUserDirectory(String dir)  {

        String username;
        if (StorageServiceTest.TestIsActive)
            username=StorageServiceTest.TEST_USERNAME;
        else
            username=NULECProvider.getUserController().getLogin();

        File[] usersDir;
        File fileDir=new File(dir);
        // A null login lists every entry under dir, including plain files, and listFiles can
        // return null here. A non-null login instead yields exactly one directory, which is
        // created when missing.
        if (username==null)//для всех используемых user-ов
            usersDir=fileDir.listFiles();
        else {   //get categories for user  - локальная!? директория пользователя
            usersDir = new File[]{new File(fileDir.getAbsolutePath() + "/" + username)};
            usersDir[0].mkdirs();
        }
        return usersDir;
    }




    //разбирает список файлов и возвращает полный пусть(папку) для переданного имени файла, найденный в списке
    private static String getMatchFilePath(String filename, List<String> fileList) {
        // The first name match wins, compared case-insensitively. The result is the file's parent
        // directory, not the file path.
        for(String fileFromList:fileList) {
            File file=new File(fileFromList);
            if (file.getName().equalsIgnoreCase(filename))
                   return file.getParentFile().getAbsolutePath();
        }
        return null;
    }


    //возвращает полный пусть(папку) для самой большой папки(с свободным местом) из переданного списка
    //abs пути к разделам (директориям) где еще добавим путь к секции
    private static String getLargestDir(List<String> DirsSrc, String sectionToCreate) {
        String largestDir;

        List<String> allDirs = new ArrayList<String>();
        for (int i = 0; i < DirsSrc.size(); i++) {
            File dir = new File(DirsSrc.get(i));//путь к разделу
            // Only writable source directories are candidates. If none qualify, the method returns
            // null, and every getDirectoryToAdd* caller passes that null back to its own caller.
            if (dir.canWrite()) {//разрешена запись
                // With an empty sectionToCreate the path ends in a trailing "/". File normalises
                // that, so the chosen directory is the source directory itself.
                File sectionDir = new File(DirsSrc.get(i) + "/" + sectionToCreate);//путь к директории в разделе(полная папка)
                sectionDir.mkdirs();
                if (sectionDir.exists()) {
                    String pathToDir=sectionDir.getAbsolutePath();
                    Logger.instance().d("Directory "
                            + pathToDir
                            + " add to list and has "
                            + sectionDir.getUsableSpace()
                            + " of freespace");
                    allDirs.add(pathToDir);
                }
            }
        }

        if (allDirs.size()<1)
            largestDir=null;
        else if (allDirs.size()==1)
            largestDir= allDirs.get(0);
        else {
            Collections.sort(allDirs, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // Sorts by usable space, largest first. The difference is clamped to -1, 0 or
                    // 1 rather than cast to int, because a raw long difference of free bytes can
                    // exceed the int range and flip the sign. For example, with 5,000,000,000 and
                    // 1,000,000,000 bytes free, the difference of 4,000,000,000 would wrap to a
                    // negative int.
                    long l=new File(rhs).getUsableSpace() - new File(lhs).getUsableSpace();
                    return l>0?1:(l<0?-1:0);
                }
            });
            largestDir= allDirs.get(0);
        }

        return largestDir;
    }



    public static String getCurrentUserName(){
        return StorageServiceTest.TestIsActive?StorageServiceTest.TEST_USERNAME:NULECProvider.getUserController().getLogin();
    }

}
