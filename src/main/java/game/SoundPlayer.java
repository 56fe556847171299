package game;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One instance per channel, each with its own playback thread that waits on lock for requests.
 */
public class SoundPlayer implements Runnable {
    public static int volumeIndex;
    public static SoundPlayer music;
    public static SoundPlayer sfx;
    private static final String[] musicFiles = {"/bg.wav",};
    private static final String[] sfxFiles = {"/boom.wav", "/money.wav",};
    private String mimeType; // Formato de los sonidos utilizados
    private Player player; // Reproductor de sonido
    private VolumeControl volumeControl; // Controlador de volumen
    private ByteArrayInputStream[] clips; // Clip de sonido en formato de arreglo
    private Object lock = new Object(); // Bloqueo
    private int currentIndex = -1; // Indice donde está el sonido actual que se está reproduciendo
    private int pausedIndex = -1; // Indice donde se pausó un sonido
    private int requestedIndex = -1; // Indice del sonido que se ha solicitado que se reproduzca
    private int loops; // Número de veces que debe reproducirse el sonido
    private boolean running; // Indica si el hilo de reproducción sigue activo
    private static int[] volumeLevels = {0, 30, 50,
        60, 90}; // Niveles de volumen disponibles

    static {
        // Both players are created and their threads started when the class is first used.
        music = new SoundPlayer(musicFiles, "audio/x-wav");
        sfx = new SoundPlayer(sfxFiles, "audio/x-wav");
    }

    //============================== Constructor de SoundPlayer ==============================
    private SoundPlayer(String[] files, String mimeType) {
        this.mimeType = mimeType;
        clips = new ByteArrayInputStream[files.length];
        for (int i = 0; i < clips.length; i++) {
            try {
                // A clip that fails to load stays null, and later playing that index fails inside
                // the playback thread.
                clips[i] = loadClip(files[i]);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        running = true;
        new Thread(this).start();
    }

    private static ByteArrayInputStream loadClip(String fileAudio) throws IOException {
        byte[] buffer = new byte[1024];
        // Any class object works here; resources are resolved from the root because the paths
        // start with a slash.
        InputStream inputStream = "".getClass().getResourceAsStream(fileAudio);
        int totalSize = 0;
        int read;
        // First pass only measures the length so the second pass can fill an array of the exact
        // size.
        while ((read = inputStream.read(buffer)) != -1) { // Primera lectura del sonido
            totalSize += read;
        }
        inputStream.close();

        // Ahora cargar para el sonido
        inputStream = "".getClass().getResourceAsStream(fileAudio); // Segunda lectura del sonido
        byte[] data = new byte[totalSize];
        int offset = 0;
        // Reads until the array is full, since one read call may return fewer bytes than
        // requested.
        while ((read = inputStream.read(data, offset, data.length - offset)) != -1) {
            offset += read;
            if (offset == data.length) {
                break;
            }
        }
        inputStream.close();
        return new ByteArrayInputStream(data);
    }

    /**
     * Define el sonido a reproducirse en la escena actual del juego
     * 
     * @param clipIndex el clip de sonido a reproducirse
     * @param countLoop el número de reproducciones que debe ejecutarse
     */
    //============================== Configuración para reproducir el sonido actual ==============================
    public final void play(int clipIndex, int countLoop) {
        // Volume level 0 mutes by never queuing a request.
        if (volumeIndex <= 0) {
            return;
        }
        synchronized (lock) {
            // Requesting the clip already looping is ignored, so repeated music calls do not
            // restart it.
            if (currentIndex != clipIndex) {
                requestedIndex = clipIndex;
                loops = countLoop;
                lock.notify();
            }
        }
    }

    public final void stop() {
        synchronized (lock) {
            if (player != null) {
                player.close();
                player = null;
                volumeControl = null;
            }
            currentIndex = -1;
        }
    }

    //============================== Descripción de reproducción del clip de audio ==============================
    public final void run() {
        while (running) {
            synchronized (lock) {
                try {
                    // Only a request wakes the thread; after notify, requestedIndex is already
                    // set.
                    if (requestedIndex == -1) {
                        lock.wait(); // Mientras no existan sonidos solicitados se pone en espera el proceso
                    }
                    stop(); // Detiene el sonido actual en ejecución
                    // The shared in-memory stream must be rewound before each new player reads it.
                    clips[requestedIndex].reset(); // Rebobina el clip seleccionado
                    player = Manager.createPlayer(clips[requestedIndex], mimeType); // Crea un reproductor de acuerdo al formato
                    player.realize(); // Inicializa el reproductor de audio
                    player.prefetch();  // Pre-carga el audio
                    player.setLoopCount(loops);
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(volumeLevels[volumeIndex]);
                    }
                    player.start(); // Iniciar el nuevo sonido
                    // Only endless loops are recorded as current, so one-shot effects can be
                    // requested again while still playing.
                    if (loops == -1) { // Un sonido en bucle continuo queda registrado como el actual
                        currentIndex = requestedIndex;
                    }
                    requestedIndex = -1;
                } catch (Exception ex) { // Disparar la excepción en caso de que ocurra un error
                    ex.printStackTrace();
                    requestedIndex = -1;
                }
            }
        }
    }

    /**
     * Aplica el nivel de volumen actual a los reproductores
     */
    //============================== Aplicar nivel de volúmen a los sonidos del juego ==============================
    public static void applyVolume() {
        if (music.volumeControl != null) {
            music.volumeControl.setLevel(volumeLevels[volumeIndex]);
        }
        if (sfx.volumeControl != null) {
            sfx.volumeControl.setLevel(volumeLevels[volumeIndex]);
        }
    }

    /**
     * Remembers the looping clip so resume can restart it from the beginning.
     */
    public final void pause() {
        synchronized (lock) {
            if (currentIndex != -1) {
                pausedIndex = currentIndex;
                stop();
            }
        }
    }

    public final void resume() {
        if (pausedIndex != -1) {
            play(pausedIndex, -1);
            pausedIndex = -1;
        }
    }
}
