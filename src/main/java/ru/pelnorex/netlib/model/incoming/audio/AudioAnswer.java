/*
 * Audio library response with artists and playlists. Reading the artists renames artists, albums
 * and songs to running numbers before the list is returned.
 */
package ru.pelnorex.netlib.model.incoming.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pelnorex.netlib.model.incoming.BaseAnswer;

public class AudioAnswer extends BaseAnswer {

    @SerializedName("artists")
    private ArrayList<Artist> artists;

    @SerializedName("playlists")
    private ArrayList<Artist> playlists;

    public ArrayList<Artist> getArtists() {

        // A null albums or audio list throws NullPointerException, which is caught below, so items
        // after that point keep their earlier names.
        try {
            if (artists != null) {
                // The counters never reset between parents, so numbering runs on within each
                // level: two artists with 2 and 1 albums get album names 0, 1 and 2. The counters
                // restart from 0 on every call, so repeated calls give the same names.
                int indexArtist = 0;
                int indexAlbum = 0;
                int indexSong = 0;
                for(Artist artist : artists){
                    artist.setName(indexArtist++);
                    ArrayList<Album> albums = artist.getAlbums();
                    for(Album album : albums){
                        album.setName(indexAlbum++);
                        ArrayList<Song> songs = album.getAudio();
                        for(Song song : songs){
                            song.setName(indexSong++);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return artists;
    }

    public ArrayList<Artist> getPlaylists() {
        return playlists;
    }
}
