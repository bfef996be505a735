package wj.app.main;

import android.os.IBinder;

public interface IStorageService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements wj.app.main.IStorageService {
        private static final java.lang.String DESCRIPTOR = "wj.app.main.IStorageService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an wj.app.main.IStorageService interface,
         * generating a proxy if needed.
         */
        public static wj.app.main.IStorageService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof wj.app.main.IStorageService))) {
                return ((wj.app.main.IStorageService) iin);
            }
            return new wj.app.main.IStorageService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_listAllRootDirs: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listAllRootDirs();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getAllUsers: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.getAllUsers();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_addUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.addUser();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_rmUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.rmUser();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getCurrentUserName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getCurrentUserName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listAudioDirs: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listAudioDirs();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listArtists: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listArtists();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listAlbums: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.util.List<java.lang.String> _result = this.listAlbums(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listAudioTrackFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.util.List<java.lang.String> _result = this.listAudioTrackFiles(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddTrackFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddTrackFile(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listOnlineRadios: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listOnlineRadios();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getOnlineRadioDirectory: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.getOnlineRadioDirectory(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getFMRadioDir: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getFMRadioDir();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listVideoDirs: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listVideoDirs();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listVideoFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    java.util.List<java.lang.String> _result = this.listVideoFiles(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listProtectedVideoFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listProtectedVideoFiles();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listMarkedVideoFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.util.List<java.lang.String> _result = this.listMarkedVideoFiles(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddVideoFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddVideoFile(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listNaviDirs: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listNaviDirs();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddPinFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddPinFile(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddGroupFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddGroupFile(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listPinFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listPinFiles();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listGroupFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listGroupFiles();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listMapTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listMapTypes();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_listMapDirectoryFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.util.List<java.lang.String> _result = this.listMapDirectoryFiles(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddMapFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddMapFile(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listMapPolygons: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.util.List<java.lang.String> _result = this.listMapPolygons(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddPolygonFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddPolygonFile(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listPathways: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _result = this.listPathways();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDirectoryToAddPathwayFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.getDirectoryToAddPathwayFile(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listRemoteVideos: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.util.List<wj.app.main.remoteservices.IpcObjects.RemoteVideo> _result = this.listRemoteVideos(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements wj.app.main.IStorageService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.util.List<java.lang.String> listAllRootDirs() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listAllRootDirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> getAllUsers() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAllUsers, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean addUser() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_addUser, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean rmUser() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_rmUser, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getCurrentUserName() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentUserName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listAudioDirs() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listAudioDirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listArtists() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listArtists, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listAlbums(java.lang.String artistDir) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(artistDir);
                    mRemote.transact(Stub.TRANSACTION_listAlbums, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listAudioTrackFiles(java.lang.String artistDir, java.lang.String albumDir, java.lang.String trackPattern) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(artistDir);
                    _data.writeString(albumDir);
                    _data.writeString(trackPattern);
                    mRemote.transact(Stub.TRANSACTION_listAudioTrackFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddTrackFile(java.lang.String artistDir, java.lang.String albumDir, java.lang.String albumArt) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(artistDir);
                    _data.writeString(albumDir);
                    _data.writeString(albumArt);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddTrackFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listOnlineRadios() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listOnlineRadios, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getOnlineRadioDirectory(java.lang.String radioGroupName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(radioGroupName);
                    mRemote.transact(Stub.TRANSACTION_getOnlineRadioDirectory, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getFMRadioDir() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFMRadioDir, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listVideoDirs() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listVideoDirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listVideoFiles(boolean listDirsOnly) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((listDirsOnly) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_listVideoFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listProtectedVideoFiles() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listProtectedVideoFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listMarkedVideoFiles(java.lang.String marker) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(marker);
                    mRemote.transact(Stub.TRANSACTION_listMarkedVideoFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddVideoFile(java.lang.String epgCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(epgCode);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddVideoFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listNaviDirs() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listNaviDirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddPinFile(java.lang.String mapTypeName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mapTypeName);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddPinFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddGroupFile(java.lang.String mapTypeName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mapTypeName);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddGroupFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listPinFiles() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listPinFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listGroupFiles() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listGroupFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listMapTypes() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listMapTypes, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listMapDirectoryFiles(java.lang.String mapTypeName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mapTypeName);
                    mRemote.transact(Stub.TRANSACTION_listMapDirectoryFiles, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddMapFile(java.lang.String mapTypeName, java.lang.String subDirName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mapTypeName);
                    _data.writeString(subDirName);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddMapFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listMapPolygons(java.lang.String mapTypeName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mapTypeName);
                    mRemote.transact(Stub.TRANSACTION_listMapPolygons, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddPolygonFile(java.lang.String mapTypeName, java.lang.String fileName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mapTypeName);
                    _data.writeString(fileName);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddPolygonFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> listPathways() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_listPathways, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getDirectoryToAddPathwayFile(java.lang.String fileName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    mRemote.transact(Stub.TRANSACTION_getDirectoryToAddPathwayFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<wj.app.main.remoteservices.IpcObjects.RemoteVideo> listRemoteVideos(java.lang.String startDate, java.lang.String endDate) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<wj.app.main.remoteservices.IpcObjects.RemoteVideo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(startDate);
                    _data.writeString(endDate);
                    mRemote.transact(Stub.TRANSACTION_listRemoteVideos, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(wj.app.main.remoteservices.IpcObjects.RemoteVideo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_listAllRootDirs = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getAllUsers = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addUser = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_rmUser = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getCurrentUserName = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_listAudioDirs = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_listArtists = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_listAlbums = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_listAudioTrackFiles = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getDirectoryToAddTrackFile = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_listOnlineRadios = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getOnlineRadioDirectory = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getFMRadioDir = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_listVideoDirs = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_listVideoFiles = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_listProtectedVideoFiles = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_listMarkedVideoFiles = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getDirectoryToAddVideoFile = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_listNaviDirs = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getDirectoryToAddPinFile = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getDirectoryToAddGroupFile = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_listPinFiles = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_listGroupFiles = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_listMapTypes = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_listMapDirectoryFiles = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_getDirectoryToAddMapFile = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_listMapPolygons = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getDirectoryToAddPolygonFile = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_listPathways = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getDirectoryToAddPathwayFile = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_listRemoteVideos = (IBinder.FIRST_CALL_TRANSACTION + 30);
    }

    java.util.List<java.lang.String> listAllRootDirs() throws android.os.RemoteException;

    java.util.List<java.lang.String> getAllUsers() throws android.os.RemoteException;

    boolean addUser() throws android.os.RemoteException;

    boolean rmUser() throws android.os.RemoteException;

    java.lang.String getCurrentUserName() throws android.os.RemoteException;

    java.util.List<java.lang.String> listAudioDirs() throws android.os.RemoteException;

    java.util.List<java.lang.String> listArtists() throws android.os.RemoteException;

    java.util.List<java.lang.String> listAlbums(java.lang.String artistDir) throws android.os.RemoteException;

    java.util.List<java.lang.String> listAudioTrackFiles(java.lang.String artistDir, java.lang.String albumDir, java.lang.String trackPattern) throws android.os.RemoteException;

    java.lang.String getDirectoryToAddTrackFile(java.lang.String artistDir, java.lang.String albumDir, java.lang.String albumArt) throws android.os.RemoteException;

    java.util.List<java.lang.String> listOnlineRadios() throws android.os.RemoteException;

    java.lang.String getOnlineRadioDirectory(java.lang.String radioGroupName) throws android.os.RemoteException;

    java.lang.String getFMRadioDir() throws android.os.RemoteException;

    java.util.List<java.lang.String> listVideoDirs() throws android.os.RemoteException;

    java.util.List<java.lang.String> listVideoFiles(boolean listDirsOnly) throws android.os.RemoteException;

    java.util.List<java.lang.String> listProtectedVideoFiles() throws android.os.RemoteException;

    java.util.List<java.lang.String> listMarkedVideoFiles(java.lang.String marker) throws android.os.RemoteException;

    java.lang.String getDirectoryToAddVideoFile(java.lang.String epgCode) throws android.os.RemoteException;

    java.util.List<java.lang.String> listNaviDirs() throws android.os.RemoteException;

    java.lang.String getDirectoryToAddPinFile(java.lang.String mapTypeName) throws android.os.RemoteException;

    java.lang.String getDirectoryToAddGroupFile(java.lang.String mapTypeName) throws android.os.RemoteException;

    java.util.List<java.lang.String> listPinFiles() throws android.os.RemoteException;

    java.util.List<java.lang.String> listGroupFiles() throws android.os.RemoteException;

    java.util.List<java.lang.String> listMapTypes() throws android.os.RemoteException;

    java.util.List<java.lang.String> listMapDirectoryFiles(java.lang.String mapTypeName) throws android.os.RemoteException;

    java.lang.String getDirectoryToAddMapFile(java.lang.String mapTypeName, java.lang.String subDirName) throws android.os.RemoteException;

    java.util.List<java.lang.String> listMapPolygons(java.lang.String mapTypeName) throws android.os.RemoteException;

    java.lang.String getDirectoryToAddPolygonFile(java.lang.String mapTypeName, java.lang.String fileName) throws android.os.RemoteException;

    java.util.List<java.lang.String> listPathways() throws android.os.RemoteException;

    java.lang.String getDirectoryToAddPathwayFile(java.lang.String fileName) throws android.os.RemoteException;

    java.util.List<wj.app.main.remoteservices.IpcObjects.RemoteVideo> listRemoteVideos(java.lang.String startDate, java.lang.String endDate) throws android.os.RemoteException;
}
