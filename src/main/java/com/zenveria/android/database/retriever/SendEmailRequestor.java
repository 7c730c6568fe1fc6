/*
 * Keeps a queue of outgoing emails in the send-email table. saveEmail inserts a row marked QUEUED,
 * getQueuedEmails returns the QUEUED rows for sending, and a row's status is read or changed by
 * its slug. Statuses are stored as toString strings and read back through valueOf, so the two must
 * give the same constant name.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.SendEmailColumn;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.enums.SendEmailStatus;
import com.zenveria.android.exception.ItemNotFoundException;

import net.sqlcipher.Cursor;

public class SendEmailRequestor extends BaseDatabaseRequestor{
	
	private static final String WHERE_SLUG = "slug=?";
	private static final String WHERE_STATUS = "emailStatus=?";
	
	/**
	 * The recipients, subject, body and attachments are stored exactly as passed, and every new
	 * row starts as QUEUED whatever status it had before.
	 */
	public void saveEmail(String user, String contentsource, String slug, String emailTo, String emailSubject,
			String emailBody, String emailCc, String emailBcc, String emailAttachments){
		
		final ContentValues c = new ContentValues();
		
		c.put("user", user);
		c.put("contentsource", contentsource);
		c.put("slug", slug);
		c.put("emailTo", emailTo);
		c.put("emailSubject", emailSubject);
		c.put("emailBody", emailBody);
		c.put("emailCc", emailCc);
		c.put("emailBcc", emailBcc);
		c.put("emailAttachments", emailAttachments);
		c.put("emailStatus", SendEmailStatus.QUEUED.toString());
		
		database.insert(DatabaseTables.TABLE_SEND_EMAIL.getTableName(), null, c);
	}
	
	/**
	 * Returns an open cursor over all columns, so the caller owns the cursor and must close it.
	 */
	public Cursor getQueuedEmails(){
		final String[] selectionArgs = new String[]{SendEmailStatus.QUEUED.toString()};
		return database.query(DatabaseTables.TABLE_SEND_EMAIL.getTableName(), null, WHERE_STATUS, selectionArgs, null, null, null);
	}
	
	public SendEmailStatus getEmailStatusBySlug(String slug) throws ItemNotFoundException{
		final Cursor cur = database.query(DatabaseTables.TABLE_SEND_EMAIL.getTableName(), 
										new String[]{SendEmailColumn.EMAIL_STATUS.column()}, WHERE_SLUG, DatabaseData.toArray(slug), null, null, null);
		try {
			// If several rows share the slug, only the first one is read. valueOf throws
			// IllegalArgumentException when the stored string names no SendEmailStatus constant.
			if(cur.moveToFirst()) {
				return SendEmailStatus.valueOf(cur.getString(0));
			} else {
				throw new ItemNotFoundException("Email with " + slug + " is absent");
			}
		} finally {
			cur.close();
		}
	}
	
	public void setEmailStatus(String slug, SendEmailStatus status){
		final ContentValues c = new ContentValues();
		c.put("emailStatus", status.toString());
		// Updates every row with this slug; a slug with no matching row changes nothing.
		database.update(DatabaseTables.TABLE_SEND_EMAIL.getTableName(), c, WHERE_SLUG, DatabaseData.toArray(slug));
	}
	
}
