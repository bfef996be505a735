package wj.app.main.remoteservices.IpcObjects;

parcelable RemoteVideo;
