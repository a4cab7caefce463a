/*
 * Plays the game's sound files through the MMAPI. playTrack records the wanted file, MIME type and
 * loop setting in static fields and starts a loader thread unless one is pending. run closes any
 * open player, opens the file from /sound/, then realizes, prefetches and starts it. stopMusic
 * closes the player and forgets the track, and playTrack does nothing while soundEnabled is false.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Each instance loads and starts the shared static player on its own thread; playTrack and run
 * talk only through the static fields, and take turns on the class's lock, so one loader at a
 * time works on the player.
 */
public final class MusicPlayer extends Thread {
    public static boolean soundEnabled = false;
    /**
     * -1 means nothing is playing or loading; because no index equals it, the next playTrack
     * always counts as a new track.
     */
    private static int currentTrack = -1;
    private static String currentFile = "";
    private static String currentMime = "";
    private static Player player = null;
    private static boolean loop = false;
    /**
     * While this is set, playTrack answers a new track only by rewriting the request fields,
     * without starting another thread.
     */
    private static MusicPlayer playerThread = null;

    @Override
    public final void run() {
        InputStream stream = null;
        synchronized (MusicPlayer.class) {
        try {
            // Player state 0 is CLOSED, 400 is STARTED.
            if (player != null && player.getState() != Player.CLOSED) {
                // Closing first leaves player null so the load below runs; if close throws, the
                // request is dropped with currentTrack reset, so a later playTrack starts over.
                try {
                    player.close();
                    player = null;
                } catch (Exception ex) {
                    if (playerThread != null) {
                        playerThread = null;
                    }
                    currentTrack = -1;
                    return;
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException ex) {
            }

            // playTrack cannot change these while this thread holds the lock, so a loader started
            // for an older request plays the newest one stored.
            String file = currentFile;
            String mime = currentMime;
            Player currentPlayer = player;
            String soundName = file;
            if (currentPlayer == null) {
                stream = null;
                try {
                    stream = "".getClass().getResourceAsStream("/sound/" + soundName);
                    currentPlayer = Manager.createPlayer(stream, mime);
                    player = currentPlayer;
                    currentPlayer.realize();
                    currentPlayer.prefetch();
                    stream.close();
                } catch (Exception ex) {
                    if (playerThread != null) {
                        playerThread = null;
                    }
                    currentTrack = -1;
                    player = null;
                    if (currentPlayer != null) {
                        currentPlayer.close();
                    }
                    try {
                        stream.close();
                    } catch (Exception closeFailed) {
                    }
                }
            }

            if (player == null) {
                return;
            }

            if (loop) {
                player.setLoopCount(-1);
            } else {
                player.setLoopCount(1);
            }

            if (player.getState() == Player.STARTED) {
                return;
            }

            try {
                player.start();
                // Clearing playerThread after a start lets the next new track launch its own
                // loader.
                if (playerThread != null) {
                    playerThread = null;
                }
            } catch (Exception ex) {
                if (playerThread != null) {
                    playerThread = null;
                }
                player = null;
                currentTrack = -1;
            }
        } catch (Exception ex) {
            currentTrack = -1;
            ex.printStackTrace();
        }
        }
    }

    public static synchronized void playTrack(int trackIndex, boolean loopFlag, String mime, boolean force) {
        if (!soundEnabled) {
            return;
        }

        if (player == null) {
            currentTrack = -1;
        }

        if (player != null) {
            int state = player.getState();
            // A player that is not playing right now makes its track count as new and drops the
            // pending loader's handle, so a second loader may start; the class lock runs them one
            // after another.
            if (state != Player.STARTED || state == Player.CLOSED) {
                currentTrack = -1;
                playerThread = null;
            }
        }

        if (currentTrack != trackIndex) {
            currentTrack = trackIndex;
            currentMime = mime;
            currentFile = GameConfig.soundFiles[trackIndex];
            loop = loopFlag;
            if (playerThread != null) {
                return;
            }

            playerThread = new MusicPlayer();
            playerThread.start();
        } else if (force) {
            stopMusic();
            currentTrack = trackIndex;
            currentMime = mime;
            currentFile = GameConfig.soundFiles[trackIndex];
            loop = loopFlag;
            if (playerThread == null) {
                playerThread = new MusicPlayer();
                playerThread.start();
            }
        }
    }

    public static synchronized void stopMusic() {
        if (player == null || player.getState() == Player.CLOSED) {
            return;
        }

        try {
            player.close();
            player = null;
            currentTrack = -1;
            if (playerThread != null) {
                playerThread = null;
            }
        } catch (Exception ex) {
            // If close throws, player stays set but currentTrack is cleared, so the next playTrack
            // treats its track as new.
            if (playerThread != null) {
                playerThread = null;
            }
            currentTrack = -1;
        }
    }
}
