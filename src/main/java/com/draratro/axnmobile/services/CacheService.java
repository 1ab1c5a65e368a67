/*
 * Keeps three small on-disk caches under the app's cache directory. Each cache is a subdirectory
 * that holds one Java-serialized object per file, and the file is named by the caller's path. One
 * cache stores lists of GeneralContentWrapper items; the other two store Integer positions and
 * lengths for videos. Writers serialize into the file and then run a check that may delete files,
 * while readers deserialize and fall back to an empty list or 0 on failure. The content cache is
 * trimmed by total bytes and the two video caches by file count.
 */
package com.draratro.axnmobile.services;

import android.content.Context;

import com.draratro.axnmobile.model.GeneralContentWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import timber.log.Timber;

public class CacheService {

    /**
     * Names of the three subdirectories created under context.getCacheDir(); each directory getter
     * calls mkdir on every call.
     */
    private final String CONTENT_CACHE = "cc";
    private final String VIDEO_POSITION_CACHE = "vpc";
    private final String VIDEO_LENNGTH_CACHE = "videolc";
    private static final String KEY_MENU_HASH = "menuhash";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. Once the content directory holds more than this,
     * maintenance deletes files until at least MAX_SIZE / 2 = 2,621,440 bytes are counted as
     * removed.
     */
    private final long MAX_SIZE = 5 * 1024 * 1024;

    private static CacheService instance;
    private Context context;

    private CacheService(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static CacheService getInstance(Context context) {
        if (instance == null) {
            instance = new CacheService(context);
        }

        return instance;
    }

    /**
     * Sums the lengths of plain files only, one level deep; subdirectories add nothing.
     */
    private long getDirSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }


    public boolean isContentCached(String path) {

        if (path == null) {
            return false;
        } else {
            boolean rval = new File(getContentCacheDir(), path).exists();
            Timber.d(path + " cached: " + rval);
            return rval;
        }
    }

    /**
     * Deletes files in the order listFiles returns them, which the platform does not tie to age or
     * size, and adds each length before the delete. With a limit of 2,621,440 and files of
     * 1,000,000 bytes each, three files go (3,000,000 ≥ limit) and the loop stops. A limit of -1
     * deletes every file.
     */
    private void cleanDir(File dir, long bytes) {
        long bytesDeleted = 0;
        for (File file : dir.listFiles()) {
            bytesDeleted += file.length();
            file.delete();

            if (bytes != -1 && bytesDeleted >= bytes)
                break;
        }
    }

    /**
     * Runs after each content write and prepend. Because cleanDir picks files in listing order,
     * the file just written may be among those deleted.
     */
    private void maintainContentCache() {
        Timber.d("Maintaining cache...");
        if (getDirSize(getContentCacheDir()) > MAX_SIZE) {

            Timber.d("Content cache size is " + getDirSize(getContentCacheDir()) + ", delete half of it");
            // clean only part of it
            cleanDir(getContentCacheDir(), MAX_SIZE / 2);
        }
    }

    /**
     * Shared by the three write methods, which are synchronized on this single instance, so only
     * one of them uses the field at a time.
     */
    private ObjectOutputStream objectOutputStream;

    public synchronized void writeContentCache(String path, ArrayList<GeneralContentWrapper> data) {

        // An empty list leaves any existing file untouched and skips maintenance.
        if (data.isEmpty()) {
            return;
        }
        Timber.d("Write cache " + path + " items: " + data.size());

        try {
            File file = new File(getContentCacheDir(), path);
            // FileOutputStream truncates an existing file, so each write replaces the whole stored
            // list rather than adding to it.
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

            objectOutputStream.writeObject(data);

        } catch (FileNotFoundException e) {
            Timber.e(e, "Cannot writeContentCache");
        } catch (IOException e) {
            Timber.e(e, "Cannot writeContentCache");
        } finally {
            // Flushing before close pushes the buffered bytes to the file; any failure is logged
            // and not passed to the caller.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Cannot writeContentCache");
                }
            }
        }

        maintainContentCache();
    }

    /**
     * Puts the new items at the head and keeps only enough old items from the front of the current
     * list to preserve its old length. With 10 cached and 3 new, the result is the 3 new items
     * plus old items 0–6, still 10. With 3 cached and 5 new, no old items are kept and 5 are
     * written.
     */
    public synchronized void prependToContentCache(String path, ArrayList<GeneralContentWrapper> data) {
        if (!data.isEmpty()) {
            Timber.d("Prepending " + data.size() + " to cache " + path);

            // readContentCache returns an empty list for a missing or unreadable file, so the
            // first prepend to a path just writes the new items.
            ArrayList<GeneralContentWrapper> currentCacheData = readContentCache(path);

            ArrayList<GeneralContentWrapper> cacheDataToSave = new ArrayList<>();

            cacheDataToSave.addAll(data);

            if (currentCacheData != null) {
                // When data is as long as the current list or longer, the bound is zero or
                // negative and no old items are added.
                for (int i = 0; i < currentCacheData.size() - data.size(); i++) {
                    cacheDataToSave.add(currentCacheData.get(i));
                }
            }

            // writeContentCache also runs maintenance, so a non-empty prepend checks the size
            // twice; an empty prepend runs only the check below.
            writeContentCache(path, cacheDataToSave);
        }

        maintainContentCache();
    }

    private ObjectInputStream objectInputStream;

    /**
     * Every failure path ends in a new empty list rather than null. The cast to ArrayList is
     * unchecked, so a stored element of another type would fail only when it is used.
     */
    public synchronized ArrayList<GeneralContentWrapper> readContentCache(String path) {

        Timber.d("read from cache " + path);

        FileInputStream fileInputStream = null;
        try {
            File file = new File(getContentCacheDir(), path);
            fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(new BufferedInputStream(fileInputStream));

            ArrayList<GeneralContentWrapper> result = (ArrayList<GeneralContentWrapper>) objectInputStream.readObject();

            Timber.d("read from cache " + result.size() + " elements");

            return result;

        } catch (InvalidClassException e) {
            Timber.e(e, "Cannot deserialize cached object");

            dropContentCache();
        } catch (FileNotFoundException e) {
            Timber.e(e, "Cannot deserialize cached object");
        } catch (IOException e) {
            Timber.e(e, "Cannot deserialize cached object");
        } catch (ClassNotFoundException e) {
            Timber.e(e, "Cannot deserialize cached object");
        } finally {
            // Only the underlying file stream is closed here, which releases the file handle.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Cannot deserialize cached object");
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Looks the item up by id in every cached content list, in listing order. Returns null when
     * the id is null or no cached list holds it.
     */
    public GeneralContentWrapper getVideoItem(String id) {
        if (id == null) {
            return null;
        }
        // Each cached file is deserialized in full, in turn, so the lookup cost grows with the
        // whole content cache. A file that fails to read yields an empty list. An incompatible
        // class drops the content directory during the scan, and any files still left to read then
        // also come back empty.
        for (File file : getContentCacheDir().listFiles()) {
            for (GeneralContentWrapper item : readContentCache(file.getName())) {
                if (id.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Passing -1 to cleanDir removes every file regardless of size.
     */
    public void dropContentCache() {
        Timber.d("Drop all content cache...");
        cleanDir(getContentCacheDir(), -1);
    }

    /**
     * Deletes only the file for that one path; the rest of the content cache stays.
     */
    public void dropContentCache(String dir) {
        Timber.d("Drop cached page: " + dir);
        new File(getContentCacheDir(), dir).delete();
    }

    /**
     * mkdir does nothing when the directory already exists, so each call creates it if it is
     * absent before it is listed or written to.
     */
    private File getContentCacheDir() {
        File cacheDir = new File(context.getCacheDir(), CONTENT_CACHE);
        cacheDir.mkdir();
        return cacheDir;
    }

    /**
     * Same existence check as for content, made against the position directory.
     */
    public boolean isVideoPositionCached(String path) {
        if (path == null) {
            return false;
        } else {
            boolean rval = new File(getVideoPositionCacheDir(), path).exists();
            Timber.d(path + " cached: " + rval);
            return rval;
        }
    }

    private File getVideoPositionCacheDir() {
        File cacheDir = new File(context.getCacheDir(), VIDEO_POSITION_CACHE);
        cacheDir.mkdir();
        return cacheDir;
    }

    /**
     * Clears every stored position; the position reader calls this when a stored class is
     * incompatible.
     */
    public void dropVideoPositionCache() {
        Timber.d("Drop all content cache...");
        cleanDir(getVideoPositionCacheDir(), -1);
    }

    public void dropVideoLegthCache() {
        Timber.d("Drop all content cache...");
        cleanDir(getVideoLengthCacheDir(), -1);
    }


    /**
     * Bounds the position cache by file count, not bytes. When exactly 100 files are present, it
     * deletes the one with the oldest modification time. It runs after each position write, so the
     * write that creates the 100th file brings the count back to 99.
     */
    private void maintainVideoContentCache() {
        Timber.d("Maintaining cache...");
        if (getVideoPositionCacheDir().listFiles().length == 100) {
            Timber.d("Remove oldest video position cache file");

            // Starts from the first listed file and switches to any file modified strictly
            // earlier, so on a tie the earlier-listed file is deleted.
            File file = getVideoPositionCacheDir().listFiles()[0];
            for (File file1 : getVideoPositionCacheDir().listFiles()) {
                if (file1.lastModified() < file.lastModified()) {
                    file = file1;
                }
            }
            file.delete();
        }
    }

    /**
     * Applies the same 100-file rule to the length directory, after each length write.
     */
    private void maintainVideoContentCacheLength() {
        Timber.d("Maintaining cache...");
        if (getVideoLengthCacheDir().listFiles().length == 100) {
            Timber.d("Remove oldest video position cache file");

            File file = getVideoLengthCacheDir().listFiles()[0];
            for (File file1 : getVideoLengthCacheDir().listFiles()) {
                if (file1.lastModified() < file.lastModified()) {
                    file = file1;
                }
            }
            file.delete();
        }
    }

    /**
     * Returns 0 both when nothing is stored and when reading fails, so a stored 0 and a miss look
     * the same to the caller.
     */
    public synchronized Integer readVideoPositionCache(String path) {

        Timber.d("read from cache " + path);
        if (isVideoPositionCached(path)) {

            FileInputStream fileInputStream = null;
            try {
                File file = new File(getVideoPositionCacheDir(), path);
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(new BufferedInputStream(fileInputStream));

                Integer result = (Integer) objectInputStream.readObject();
                Timber.d("read from cache. " + result);

                return result;
            } catch (InvalidClassException e) {
                Timber.e(e, "Cannot deserialize cached object");

                dropVideoPositionCache();
            } catch (FileNotFoundException e) {
                Timber.e(e, "Cannot deserialize cached object");
            } catch (IOException e) {
                Timber.e(e, "Cannot deserialize cached object");
            } catch (ClassNotFoundException e) {
                Timber.e(e, "Cannot deserialize cached object");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Timber.e(e, "Cannot deserialize cached object");
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Removes the stored position for one video, so later reads of it return 0.
     */
    public void deleteVideoPosition(String video) {
        Timber.d("Delete cache " + video);
        try {
            new File(getVideoPositionCacheDir(), video).delete();
        } catch (Exception e) {
            Timber.d("The cache does not exist at the current video");
        }
    }

    /**
     * A null path or value writes nothing and skips maintenance. Otherwise the file is overwritten
     * with the Integer.
     */
    public synchronized void writeVideoPositionCache(String path, Integer data) {
        if (path == null || data == null) {
            return;
        }
        Timber.d("Write cache " + path + ": " + data);

        try {
            File file = new File(getVideoPositionCacheDir(), path);
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

            objectOutputStream.writeObject(data);

        } catch (FileNotFoundException e) {
            Timber.e(e, "Cannot writeVideoPositionCache");
        } catch (IOException e) {
            Timber.e(e, "Cannot writeVideoPositionCache");
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Cannot writeVideoPositionCache");
                }
            }
        }
        maintainVideoContentCache();
    }

    public File getVideoLengthCacheDir() {
        File cacheDir = new File(context.getCacheDir(), VIDEO_LENNGTH_CACHE);
        cacheDir.mkdir();
        return cacheDir;
    }

    /**
     * The int is autoboxed to Integer when written, which matches the Integer cast in
     * readVideoLengthCache. Failures here are printed as stack traces rather than logged through
     * Timber.
     */
    public synchronized void writeVideoLengthCache(String path, int data) {
        if (path == null) {
            return;
        }

        try {
            File file = new File(getVideoLengthCacheDir(), path);
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

            objectOutputStream.writeObject(data);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        maintainVideoContentCacheLength();
    }

    /**
     * Null counts as not cached, so readVideoLengthCache returns 0 for it.
     */
    public boolean isVideoLengthCached(String path) {
        if (path == null) {
            return false;
        } else {
            boolean rval = new File(getVideoLengthCacheDir(), path).exists();
            Timber.d(path + " cached: " + rval);
            return rval;
        }
    }

    /**
     * Unlike the position reader, a missing file or an unknown class here also clears the whole
     * length directory. A plain IOException only logs and returns 0.
     */
    public synchronized Integer readVideoLengthCache(String path) {
        if (isVideoLengthCached(path)) {

            FileInputStream fileInputStream = null;
            try {
                File file = new File(getVideoLengthCacheDir(), path);
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(new BufferedInputStream(fileInputStream));

                Integer result = (Integer) objectInputStream.readObject();
                Timber.d("read from cache. " + result);

                return result;
            } catch (InvalidClassException | FileNotFoundException | ClassNotFoundException e) {
                Timber.e(e, "Cannot deserialize cached object");

                dropVideoLegthCache();
            } catch (IOException e) {
                Timber.e(e, "Cannot deserialize cached object");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Timber.e(e, "Cannot deserialize cached object");
                    }
                }
            }
        }
        return 0;
    }

}
