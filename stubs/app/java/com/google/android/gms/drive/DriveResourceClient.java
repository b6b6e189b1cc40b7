// Stand-in for Google Play services Drive (play-services-drive, not served here): only the members
// this app calls. It keeps the Drive in one local folder:
//   <root>/                the root folder
//   <folder>/<id>          an entry of that folder: a directory for a folder, a plain file for a file
//   <folder>/<id>.meta     the entry's metadata (title, mimeType, starred, trashed, created)
// Titles need not be unique, as on Drive. The work is done at once; results reach the listeners
// through the returned tasks. A client made without a root (no account) fails every task.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;

public class DriveResourceClient {

    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String META = ".meta";
    private static final String CREATED = "created";

    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        return run(() -> new DriveId(root()).asDriveFolder());
    }

    /** Searches every folder of the Drive. */
    public Task<MetadataBuffer> query(Query query) {
        return run(() -> new MetadataBuffer(find(root(), query.getFilter(), true)));
    }

    /** Searches the direct children of one folder. */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return run(() -> new MetadataBuffer(find(folderOf(folder), query.getFilter(), false)));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        return run(() -> {
            String mimeType = changeSet.changes.getProperty(SearchableField.MIME_TYPE.getName(), FOLDER_MIME_TYPE);
            if (!FOLDER_MIME_TYPE.equals(mimeType)) {
                throw new IllegalArgumentException("A folder's mime type must be " + FOLDER_MIME_TYPE);
            }
            File entry = newEntry(folderOf(parent));
            if (!entry.mkdir()) {
                throw new IOException("Cannot create folder " + entry);
            }
            Properties metadata = new Properties();
            metadata.setProperty(SearchableField.MIME_TYPE.getName(), FOLDER_MIME_TYPE);
            writeNewMetadata(entry, metadata, changeSet);
            return new DriveId(entry).asDriveFolder();
        });
    }

    /** New, empty contents for createFile. */
    public Task<DriveContents> createContents() {
        return run(() -> new LocalContents(null));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        return run(() -> {
            File entry = newEntry(folderOf(parent));
            write((LocalContents) contents, entry);
            Properties metadata = new Properties();
            metadata.setProperty(SearchableField.MIME_TYPE.getName(), "application/octet-stream");
            writeNewMetadata(entry, metadata, changeSet);
            return new DriveId(entry).asDriveFile();
        });
    }

    /** Contents of an existing file; commitContents replaces the file's data with what is written. */
    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        // openMode is ignored, so contents opened read-only can still be committed. The library
        // accepts commitContents only for contents opened for writing.
        return run(() -> {
            File entry = file.getDriveId().entry;
            if (!entry.isFile()) {
                throw new FileNotFoundException("No such file: " + file.getDriveId().encodeToString());
            }
            return new LocalContents(entry);
        });
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        return run(() -> {
            LocalContents local = (LocalContents) contents;
            if (local.file == null) {
                throw new IllegalStateException("New contents are stored with createFile");
            }
            // Contents stay open after a commit here, so committing them again rewrites the file
            // with all the data written so far. The library closes contents on commit and refuses
            // a second commit.
            write(local, local.file);
            if (changeSet != null) {
                Properties metadata = readMetadata(local.file);
                metadata.putAll(changeSet.changes);
                writeMetadata(local.file, metadata);
            }
            return null;
        });
    }

    private <T> Task<T> run(Callable<T> work) {
        if (root == null) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private File root() throws IOException {
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Cannot create " + root);
        }
        return root;
    }

    private static File folderOf(DriveFolder folder) throws FileNotFoundException {
        File entry = folder.getDriveId().entry;
        if (!entry.isDirectory()) {
            throw new FileNotFoundException("No such folder: " + folder.getDriveId().encodeToString());
        }
        return entry;
    }

    private static File newEntry(File folder) {
        return new File(folder, UUID.randomUUID().toString());
    }

    private static List<Metadata> find(File folder, Filter filter, boolean allFolders) throws IOException {
        Map<File, Long> found = new HashMap<>();
        collect(folder, filter, allFolders, found);
        List<File> entries = new ArrayList<>(found.keySet());
        entries.sort(Comparator.comparing((File entry) -> found.get(entry)).thenComparing(File::getName));
        List<Metadata> result = new ArrayList<>();
        for (File entry : entries) {
            result.add(new Metadata(new DriveId(entry)));
        }
        return result;
    }

    private static void collect(File folder, Filter filter, boolean allFolders, Map<File, Long> found) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + folder);
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(META)) {
                continue;
            }
            File entry = new File(folder, name.substring(0, name.length() - META.length()));
            Properties metadata = readMetadata(entry);
            if (filter.matches(metadata)) {
                found.put(entry, Long.parseLong(metadata.getProperty(CREATED, "0")));
            }
            if (allFolders && entry.isDirectory()) {
                collect(entry, filter, true, found);
            }
        }
    }

    private static void writeNewMetadata(File entry, Properties metadata, MetadataChangeSet changeSet) throws IOException {
        metadata.setProperty(MetadataChangeSet.STARRED, "false");
        metadata.setProperty(SearchableField.TRASHED.getName(), "false");
        metadata.putAll(changeSet.changes);
        metadata.setProperty(CREATED, Long.toString(System.currentTimeMillis()));
        writeMetadata(entry, metadata);
    }

    private static Properties readMetadata(File entry) throws IOException {
        Properties metadata = new Properties();
        try (InputStream in = new FileInputStream(entry.getPath() + META)) {
            metadata.load(in);
        }
        return metadata;
    }

    private static void writeMetadata(File entry, Properties metadata) throws IOException {
        try (OutputStream out = new FileOutputStream(entry.getPath() + META)) {
            metadata.store(out, null);
        }
    }

    private static void write(LocalContents contents, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            contents.data.writeTo(out);
        }
    }

    /** Contents being written: kept in memory until createFile or commitContents stores them. */
    private static final class LocalContents implements DriveContents {

        final File file;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        LocalContents(File file) {
            this.file = file;
        }

        @Override
        public OutputStream getOutputStream() {
            return data;
        }
    }
}
