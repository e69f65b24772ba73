/*
 * Builds a ShippingAddress from a picked contact by querying the contacts Data table three times
 * with one selection, for the structured name, the phone and the postal address. Each query reads
 * only its first row, and every field goes through column, which gives null for a column the
 * cursor lacks. The country is set before any query, so it stands even when the uri is null or the
 * contact has no postal row.
 */
package address.format;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jallator.shippingaddress.entity.ShippingAddress;

import app.core3.LocaleHelper;
import model.CountryEntry;

/**
 * Reads a contact picked from the address book into a new address: name, phone and the first
 * postal address. A contact without a country takes the country chosen in the form, else the
 * app's country.
 */
public final class AddressDecoder {

    /**
     * Has no instances; decode is static.
     */
    private AddressDecoder() {
    }

    public static ShippingAddress decode(Context context, Uri contactUri, CountryEntry country) {
        ShippingAddress address = ShippingAddress.obtain();
        // The form's request code is upper-cased, e.g. "us" gives "US", the same form a contact's
        // own two-letter country takes below.
        address.country = country != null ? country.requestCode.toUpperCase() : LocaleHelper.getCountry();
        // Without a picked contact the address carries only its country.
        if (contactUri == null) {
            return address;
        }
        String contactId = contactUri.getLastPathSegment();
        ContentResolver resolver = context.getContentResolver();
        // The same selection serves all three queries; only the MIME type argument changes between
        // them.
        String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, selection,
                new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            // Only the first row counts, so a contact with several names, phones or addresses
            // gives the first one the provider returns.
            if (cursor.moveToFirst()) {
                address.firstName = column(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                address.lastName = column(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            }
            cursor.close();
        }
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, selection,
                new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                address.phone = column(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
            cursor.close();
        }
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, selection,
                new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                address.address1 = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                address.city = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                address.state = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                address.zipCode = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                String contactCountry = column(cursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
                // Only a two-letter value replaces the country, e.g. "de" becomes "DE"; a full
                // name such as "Germany" is ignored and the earlier country stays.
                if (!TextUtils.isEmpty(contactCountry) && contactCountry.length() == 2) {
                    address.country = contactCountry.toUpperCase();
                }
            }
            cursor.close();
        }
        return address;
    }

    private static String column(Cursor cursor, String name) {
        // getColumnIndex gives -1 for a column the cursor does not have; that case yields null
        // instead of calling getString with it.
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
