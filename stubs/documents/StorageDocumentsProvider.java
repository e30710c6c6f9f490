// Stand-in for the system's storage documents provider (authority com.android.externalstorage.documents),
// which Robolectric, the Android host here, does not have: a file-backed DocumentsProvider over external
// storage. Document ids are "primary:" (the volume root) and "primary:Folder/name". The system's document
// picker has no stand-in: its answer is the activity result that the screen asked for, with a tree or
// document URI of this provider. register() makes the provider known to Robolectric's ContentResolver.
package documents;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class StorageDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String ROOT_ID = "primary:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /** Creates the provider and registers it with Robolectric's ContentResolver under AUTHORITY. */
    public static StorageDocumentsProvider register(Context context) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        StorageDocumentsProvider provider = new StorageDocumentsProvider();
        provider.attachInfo(context, info);
        HostAdapter adapter = new HostAdapter(provider);
        adapter.attachInfo(context, info);
        try {
            Class.forName("org.robolectric.shadows.ShadowContentResolver")
                    .getMethod("registerProviderInternal", String.class, ContentProvider.class)
                    .invoke(null, AUTHORITY, adapter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric is not the host", e);
        }
        return provider;
    }

    /**
     * Robolectric's ContentResolver queries a provider in the pre-Android-O form, which DocumentsProvider
     * refuses (the platform asks it in the newer form). This adapter stands before the provider: it passes
     * queries on in the newer form and every other call as it is.
     */
    private static final class HostAdapter extends ContentProvider {
        private final DocumentsProvider provider;

        HostAdapter(DocumentsProvider provider) {
            this.provider = provider;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return provider.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return provider.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return provider.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return provider.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return provider.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return provider.update(uri, values, selection, selectionArgs);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File file(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(ROOT_ID)) {
            throw new FileNotFoundException("No root for " + documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(ROOT_ID.length()));
    }

    /** The start of the ids of the documents inside a folder. */
    private static String inside(String folderId) {
        return folderId.endsWith(":") ? folderId : folderId + "/";
    }

    private static Cursor rows(String[] projection, String... documentIds) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (String id : documentIds) {
            File f = file(id);
            if (!f.exists()) {
                throw new FileNotFoundException("Missing file for " + id + " at " + f);
            }
            String mime = f.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(f.getName());
            // Files get only FLAG_SUPPORTS_WRITE and folders only FLAG_DIR_SUPPORTS_CREATE, unlike
            // the system's provider, which also flags writable documents for delete and rename. No
            // deleteDocument override exists here, so DocumentsProvider's default throws
            // UnsupportedOperationException.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id)
                    .add(Document.COLUMN_MIME_TYPE, mime != null ? mime : "application/octet-stream")
                    .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                    .add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE)
                    .add(Document.COLUMN_SIZE, f.length());
        }
        return cursor;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        // Reports a single "primary" root with only create and is-child support, whereas the
        // system's provider also lists other mounted volumes.
        cursor.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_DOCUMENT_ID, ROOT_ID)
                .add(Root.COLUMN_TITLE, "Internal storage")
                .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        return rows(projection, documentId);
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) throws FileNotFoundException {
        String[] names = file(parentId).list();
        if (names == null) {
            throw new FileNotFoundException("Not a folder: " + parentId);
        }
        for (int i = 0; i < names.length; i++) {
            names[i] = inside(parentId) + names[i];
        }
        return rows(projection, names);
    }

    @Override
    public boolean isChildDocument(String parentId, String documentId) {
        return documentId.startsWith(inside(parentId));
    }

    /** Like the system's provider, a name already taken becomes "name (1).ext", "name (2).ext" and so on. */
    @Override
    public String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException {
        File parent = file(parentId);
        int dot = displayName.lastIndexOf('.');
        String base = dot > 0 ? displayName.substring(0, dot) : displayName;
        String ext = dot > 0 ? displayName.substring(dot) : "";
        File target = new File(parent, displayName);
        for (int n = 1; target.exists(); n++) {
            target = new File(parent, base + " (" + n + ")" + ext);
        }
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !target.mkdir() : !target.createNewFile()) {
                throw new FileNotFoundException("Cannot create " + target);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return inside(parentId) + target.getName();
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
