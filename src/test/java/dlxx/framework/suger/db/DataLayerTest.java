/*
 * Exercises the data layer through the app's ContentResolver and SQLiteUtils. Table URIs act on
 * every row; the item URI returned by insert reaches only its own row; unknown paths and inserts
 * on item URIs are refused. The SQLiteUtils tests cover the single config row and its first-open
 * flag, the one remembered login account, and storing, finding, marking and deleting notices. AES
 * output is checked by decrypting it with javax.crypto, and MD5 against the known digest of "abc".
 * Every test starts on tables the fresh app left empty.
 */
package dlxx.framework.suger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import dlxx.framework.TestEnv;
import dlxx.framework.suger.manager.Cryptography.AES;
import dlxx.framework.suger.manager.DBManager;
import dlxx.framework.suger.manager.Cryptography.MD5;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.mode.Model;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.xmpp.MessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		// Lets the app's start-up work finish before any table is touched.
		TestEnv.reset();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void providerServesTableAndItemUrisAndRefusesUnknownOnes() {
		Uri table = AppDbProdiver.AccountsColumns.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("nameCode", "alice");
		// insert returns the table URI with the new row's id appended, the item URI used below to
		// address only alice.
		Uri row = resolver.insert(table, values);
		values.put("nameCode", "bob");
		resolver.insert(table, values);
		assertEquals("vnd.android.cursor.item/login", resolver.getType(row));

		// Two rows exist, yet the item URI's query returns only alice's.
		Cursor one = resolver.query(row, new String[] { "nameCode" }, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("alice", one.getString(0));
		one.close();

		ContentValues rename = new ContentValues();
		rename.put("nameCode", "carol");
		// The selection on the table URI matches only bob, so one row changes; deleting alice's
		// item URI then leaves carol alone.
		assertEquals(1, resolver.update(table, rename, "nameCode=?", new String[] { "bob" }));
		assertEquals(1, resolver.delete(row, null, null));
		Cursor rest = resolver.query(table, null, null, null, null);
		rest.moveToFirst();
		assertEquals(1, rest.getCount());
		assertEquals("carol", rest.getString(rest.getColumnIndex("nameCode")));
		rest.close();

		try {
			resolver.query(Uri.parse("content://" + AppDbProdiver.AUTHORITY + "/nothing"), null,
					null, null, null);
			fail("an unknown table must be refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Inserting on an item URI (id 3) is refused in the same way an unknown path is.
			resolver.insert(ContentUris.withAppendedId(table, 3), values);
			fail("inserting on an item uri must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void messageAndConfigItemUrisReachOnlyTheirOwnRow() {
		Uri table = AppDbProdiver.MessagesColumns.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("msg_id", "a");
		Uri first = resolver.insert(table, values);
		values.put("msg_id", "b");
		resolver.insert(table, values);
		values.put("msg_id", "c");
		resolver.insert(table, values);
		// Three rows a, b and c exist; the item URI of a still yields exactly one.
		Cursor one = resolver.query(first, null, null, null, null);
		assertEquals(1, one.getCount());
		one.close();

		ContentValues read = new ContentValues();
		read.put("read", 1);
		// Marks only a as read; b is marked through DBManager by table name and a is then deleted,
		// so "read = 1" matches b alone.
		assertEquals(1, resolver.update(first, read, null, null));
		assertEquals(1, DBManager.getInstance().update("messages", read, "msg_id=?", new String[] { "b" }));
		assertEquals(1, resolver.delete(first, null, null));
		Cursor rest = resolver.query(table, null, "read = 1", null, null);
		assertEquals(1, rest.getCount());
		rest.close();

		Uri config = AppDbProdiver.ConfigColumns.CONTENT_URI;
		ContentValues other = new ContentValues();
		other.put("user_id", "other");
		// No config row exists before these two inserts, so deleting the second leaves a count of
		// one.
		resolver.insert(config, other);
		Uri second = resolver.insert(config, other);
		assertEquals(1, resolver.delete(second, null, null));
		assertEquals(1, resolver.query(config, null, null, null, null).getCount());
	}

	@Test
	public void configRowIsCreatedOnceAndEndsFirstOpen() {
		// The flag is true while the config table is empty; getConfig creates the row with its
		// defaults (html_code news_0603), after which the flag is false.
		assertTrue(SQLiteUtils.isFirstOpen());
		ConfigModel config = SQLiteUtils.getConfig();
		assertEquals("news_0603", config.html_code);
		assertFalse(SQLiteUtils.isFirstOpen());

		config.update_content = "新版说明";
		// updateConfig writes into that same row, so the table still holds a single row.
		SQLiteUtils.updateConfig(config);
		assertEquals("新版说明", SQLiteUtils.getConfig().update_content);
		assertEquals(1, count(AppDbProdiver.ConfigColumns.CONTENT_URI));
	}

	@Test
	public void lastLoginAccountReplacesThePreviousOne() {
		// No account is stored at first; the second login replaces the first, leaving one row
		// holding bob.
		assertNull(SQLiteUtils.getLastLoginAccounts());
		SQLiteUtils.setLastLoginAccount(account("1", "alice"));
		SQLiteUtils.setLastLoginAccount(account("2", "bob"));
		assertEquals(1, count(AppDbProdiver.AccountsColumns.CONTENT_URI));
		AccountModel last = SQLiteUtils.getLastLoginAccounts();
		assertEquals("2", last.id);
		assertEquals("bob", last.nameCode);
	}

	@Test
	public void noticesAreStoredFoundMarkedReadAndDeleted() {
		ArrayList<Model> notices = new ArrayList<Model>();
		notices.add(message("m1"));
		notices.add(message("m2"));
		// m1 is found after the batch insert, while m3, never stored, is not.
		assertTrue(SQLiteUtils.insertNoticeToDB(notices));
		assertTrue(SQLiteUtils.findMessageByMsgId("m1"));
		assertFalse(SQLiteUtils.findMessageByMsgId("m3"));

		SQLiteUtils.updateNoticeReadState("m2", true);
		// After m2 is marked read the returned cursor still holds m2 as its last row, with read
		// equal to 1.
		Cursor cursor = SQLiteUtils.queryUnReadNoticeList();
		cursor.moveToLast();
		assertEquals("m2", cursor.getString(cursor.getColumnIndex("msg_id")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("read")));
		cursor.close();

		List<Model> stored = SQLiteUtils.getNoticeList();
		// Deleting the first stored notice leaves one; deleteNoticeAll leaves none.
		SQLiteUtils.deleteMessage((MessageModel) stored.get(0));
		assertEquals(1, SQLiteUtils.getNoticeList().size());
		SQLiteUtils.deleteNoticeAll();
		assertEquals(0, SQLiteUtils.getNoticeList().size());
	}

	@Test
	public void aesAndMd5MatchTheStandardAlgorithms() throws Exception {
		String cipher = AES.encrypt("YOUR_AES_KEY", "密码123");
		assertNotNull(cipher);
		// The result is Base64 decoded and decrypted with AES/ECB/PKCS5Padding; the key's UTF-8
		// bytes are padded with zero bytes, or cut, to 16.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				java.util.Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 16), "AES"));
		assertEquals("密码123", new String(aes.doFinal(java.util.Base64.getDecoder().decode(cipher)),
				StandardCharsets.UTF_8));

		// The well-known lowercase hex MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.calMd5("abc"));
		File file = File.createTempFile("md5", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes(StandardCharsets.UTF_8));
		out.close();
		// A file holding "abc" hashes to the same string; a missing file gives null.
		assertEquals(MD5.calMd5("abc"), MD5.getMD5(file));
		assertNull(MD5.getMD5(new File(file.getPath() + ".missing")));
	}

	private int count(Uri uri) {
		// Closes the cursor after reading its row count.
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static AccountModel account(String id, String nameCode) {
		// Only id and nameCode vary between the accounts the tests build.
		return new AccountModel(id, nameCode, "名字", "", "13800000000", "", "0", "", "", "", "0",
				"1002", "1000");
	}

	private static MessageModel message(String msgId) {
		MessageModel m = new MessageModel();
		m.msg_id = msgId;
		m.msg_title = "标题";
		m.msg_body = "内容";
		m.timestamp = String.valueOf(System.currentTimeMillis());
		return m;
	}
}
