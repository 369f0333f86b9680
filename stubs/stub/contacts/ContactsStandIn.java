package stub.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks. It keeps inserted
 * ContactsContract.Data rows (mimetype, data1, display_name) in memory and answers queries,
 * honouring a "mimetype = ?" selection. Registered by the start and the tests with
 * Robolectric.setupContentProvider under ContactsContract.AUTHORITY; the app's manifest does not
 * name it.
 */
public class ContactsStandIn extends ContentProvider {

	private static final String[] COLUMNS = { Data.MIMETYPE, Data.DATA1, Data.DISPLAY_NAME };
	private final List<Object[]> mRows = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Object[] row = new Object[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			row[i] = values.getAsString(COLUMNS[i]);
		}
		mRows.add(row);
		return Uri.withAppendedPath(uri, Integer.toString(mRows.size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		boolean byMimetype = (Data.MIMETYPE + " = ?").equals(selection);
		for (Object[] row : mRows) {
			if (!byMimetype || selectionArgs[0].equals(row[0])) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
