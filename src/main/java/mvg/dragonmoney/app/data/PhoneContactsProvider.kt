/*
 * Reads every phone-number row from the device contacts and returns the rows through a suspending
 * call as ContactBookModel items, each holding a display name and a number.
 */
package mvg.dragonmoney.app.data

import android.content.ContentResolver
import android.provider.ContactsContract

import kotlinx.coroutines.suspendCancellableCoroutine

import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.models.ContactBookModel

object PhoneContactsProvider {
    private val PROJECTION: Array<out String?> = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    )

    suspend fun getContactList():List<ContactBookModel> = suspendCancellableCoroutine { continuation ->
        val items =  ArrayList<ContactBookModel>()
        val contentResolver: ContentResolver = App.instance.contentResolver
        // The query runs directly inside the suspendCancellableCoroutine block on the caller's
        // thread, so it blocks whichever dispatcher calls getContactList. Without contacts read
        // permission the platform throws SecurityException here.
        val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            PROJECTION, null, null, null)
        cursor?.use {
            val nameIndex = it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            val numberIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            // Each row is one phone number, so a contact with two numbers yields two models
            // sharing the same display name.
            while (it.moveToNext()){
                val displayname = it.getString(nameIndex)
                val number = it.getString(numberIndex)
                items.add(ContactBookModel(displayname,number))
            }
        }
        // Resume also when the query yields no cursor, so the caller is never left suspended
        continuation.resume(items) { }
    }

}
