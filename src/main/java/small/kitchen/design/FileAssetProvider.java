/*
 * Serves read-only files from the app's assets through content URIs, where the URI path minus its
 * leading slash names the asset. onCreate caches the AssetManager that the open and query methods
 * rely on. The open methods hand back the asset's descriptor and turn any read failure into
 * FileNotFoundException. query returns one metadata row, every URI is typed as JPEG, and writes
 * change nothing.
 */
package small.kitchen.design;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assets;
	private static String unableToOpenMessage(Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri _uri, String selection, String[] selectionArgs) { return 0; }

	@Override
	public String getType(Uri _uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri _uri, ContentValues _values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		final String file = uri.getPath().substring(1);
		if (file == null)
			throw new FileNotFoundException(unableToOpenMessage(uri));

		try {
			// openFd gives a descriptor with an offset and length into the package and fails,
			// reported here as not found, for an asset stored compressed.
			return assets.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri _uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		final String file = uri.getPath().substring(1);
		if (file == null)
			throw new FileNotFoundException(unableToOpenMessage(uri));

		try {
			return assets.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final String file = uri.getPath().substring(1);
		// Length stays zero if the asset cannot be opened; the descriptor is opened only to read
		// its length, then closed at once.
		long length = 0;
		if (file != null)
			try {
				final AssetFileDescriptor fd = assets.openFd(file);
				if (fd != null) {
					length = fd.getLength();
					try {
						fd.close();
					} catch (IOException e) {
						// ignored
					}
				}
			} catch (IOException e) {
				// ignored
			}
		// A zero length drops the SIZE column: a missing asset yields name, type and data, while a
		// 2048-byte asset yields name, 2048, image/jpeg and name.
		final String[] names = (length == 0)
								? new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
								: new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		final MatrixCursor cursor = new MatrixCursor(names);
		cursor.addRow((length == 0)
				? new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
				: new Object[] {uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()}
		);
		return cursor;
	}

	@Override
	public int update(Uri _uri, ContentValues _values, String selection, String[] selectionArgs) {
		return 0;
	}
}
