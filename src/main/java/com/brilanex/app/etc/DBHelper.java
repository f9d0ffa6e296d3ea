package com.brilanex.app.etc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brilanex.app.util.DateUtil;
import com.brilanex.app.vo.AppInit;
import com.brilanex.app.vo.BuyHistory;
import com.brilanex.app.vo.RecFile;
import com.brilanex.app.vo.UserInit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * DBHelper for Application.
 * 
 * The shared instance is obtained through getInstance().
 */
public class DBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DBHelper";
	
	/** To prove DBHelper with single-ton */
	private static DBHelper instance = null;
	
	/**
	 * Build static method to perform DBHelper with single-ton.
	 * 
	 * @param Context context.
	 * @return DBHelper instance.
	 */
	public static DBHelper getInstance(Context context){
		// The instance is built once, on first call, from the application context, so holding it
		// never keeps an Activity alive. The file name and schema version 19 are fixed here, and
		// raising the version makes onUpgrade run on existing installs.
		if(instance == null){
			instance = new DBHelper(context.getApplicationContext(), "Aladdintalk.db", null, 19);
		}
		return instance;
	}
	
	/**
	 * Constructor of DBHelper. 
	 */
	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Create SQL database file. 
	 * 
	 * @param SQLiteDatabase db.
	 * @return None.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file does not exist yet. db_sql receives this same
		// handle because calling getWritableDatabase from inside onCreate would fail as a
		// recursive open.
		this.db_sql(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "::onUpgrade");
		// Every step has its own try so that a column that already exists only logs a warning and
		// the later steps still run. oldVersion is never checked, so the whole sequence runs on
		// every upgrade and must stay safe to repeat.
		try {
			  db.execSQL( "ALTER TABLE USER_INIT ADD default_lang TEXT;" );
			} catch( SQLiteException e ) {
			  Log.w(TAG, "Altering USER_INIT: " + e.getMessage());
		}
		try {
			  db.execSQL( "ALTER TABLE USER_INIT ADD test222 TEXT;" );
			} catch( SQLiteException e ) {
			  Log.w(TAG, "Altering USER_INIT: " + e.getMessage());
		}
		try {
			  db.execSQL( "ALTER TABLE USER_INIT ADD share_click_cnt INTEGER;" );
			} catch( SQLiteException e ) {
			  Log.w(TAG, "Altering USER_INIT: " + e.getMessage());
		}
		
		// ADD COLUMN leaves existing rows NULL. plusShareClickCnt adds 1 to NULL and gets NULL
		// back, so NULL becomes 0 after the column is added; counts already kept stay.
		try {
			  db.execSQL( "UPDATE USER_INIT SET share_click_cnt=0 WHERE share_click_cnt IS NULL ;" );
			} catch( SQLiteException e ) {
			  Log.w(TAG, "Altering USER_INIT: " + e.getMessage());
		}
		try {
			  db.execSQL( "ALTER TABLE USER_INIT ADD apay_rec_count INTEGER;" );
			} catch( SQLiteException e ) {
			  Log.w(TAG, "Altering USER_INIT: " + e.getMessage());
		}
		
	}

	/**
	 * Build sql statement.
	 * 
	 * @param SQLiteDatabase db.
	 * @return None.
	 */
	public void db_sql(SQLiteDatabase db){
		// The tables are dropped first, so calling this on a live database wipes every recording,
		// purchase and user row.
		db.execSQL("DROP TABLE IF EXISTS APP_INIT");
		db.execSQL("DROP TABLE IF EXISTS USER_INIT");
		db.execSQL("DROP TABLE IF EXISTS REC_FILE");
		db.execSQL("DROP TABLE IF EXISTS BUY_HISTORY");
		
		db.execSQL("CREATE TABLE APP_INIT (uid TEXT, email TEXT, token TEXT);"); 
		// default_lang, share_click_cnt and apay_rec_count must stay in step with the columns
		// onUpgrade adds, so fresh and upgraded files read the same way.
		db.execSQL("CREATE TABLE USER_INIT (uid TEXT PRIMARY KEY, server_uid TEXT, email TEXT, display_name TEXT, phone_number TEXT , free_rec_count INTEGER,pay_rec_count INTEGER, use_yn INTEGER, curr_volume INTEGER, single_curr_volume INTEGER, share_link TEXT, default_lang TEXT, share_click_cnt INTEGER, apay_rec_count INTEGER);");
		db.execSQL("CREATE TABLE REC_FILE (idx INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT,file_name TEXT,save_path TEXT,save_sec INTEGER,file_size TEXT,modify_date TEXT,type1 TEXT,type2 TEXT,play_yn INTEGER,start_sec INTEGER,end_sec INTEGER,attach_type TEXT,attach_path TEXT, attach_img_path TEXT, send_yn INTEGER,ach_date TEXT, server_idx INTEGER, decibels TEXT, trim_yn INTEGER);"); 
		db.execSQL("CREATE TABLE BUY_HISTORY (bidx INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, oid TEXT, amount TEXT, reg_date TEXT);"); 
		
		// The tables start with exactly one USER_INIT row, and the rest of the class assumes that
		// single row.
		this.createUser(db);
	
	}
	
	/**
	 * Insert the default user row.
	 * 
	 * @param SQLiteDatabase db.
	 * @return None.
	 */
	public void createUser(SQLiteDatabase db){
		// "new" is the placeholder uid until updateUid writes the real one.
		String default_uid = "new";
		Integer zero = Integer.valueOf(0);
		
		UserInit ui = new UserInit();
		ui.setUid(default_uid);
		ui.setServer_uid("");
		ui.setEmail("");
		ui.setDisplay_name("");
		ui.setPhone_number("");
		ui.setFree_rec_count(zero);
		ui.setPay_rec_count(zero);
		// use_yn must be 1 because most USER_INIT updates only touch rows WHERE use_yn=1.
		ui.setUse_yn(1);
		ui.setCurr_volume(zero);
		ui.setSingle_curr_volume(20);  // default volume
		ui.setShare_click_cnt(zero);
		ui.setApay_rec_count(zero);
		
		ContentValues values = new ContentValues();
		values.put("uid", ui.getUid());
		values.put("server_uid",ui.getServer_uid());
		values.put("email", ui.getEmail());
		values.put("display_name", ui.getDisplay_name());
		values.put("phone_number", ui.getPhone_number());
		values.put("free_rec_count", ui.getFree_rec_count());
		values.put("pay_rec_count", ui.getPay_rec_count());
		values.put("use_yn", ui.getUse_yn());
		values.put("curr_volume", ui.getCurr_volume());
		values.put("single_curr_volume", ui.getSingle_curr_volume());
		values.put("share_click_cnt", ui.getShare_click_cnt());
		values.put("apay_rec_count", ui.getApay_rec_count());
		// This stores the device's language code, for example "en" on an English device.
		values.put("default_lang", Locale.getDefault().getLanguage());
		db.insert("USER_INIT", null, values);
	}
	
	/**
	 * Record AppInit data into table.
	 * 
	 * @param AppInit ai.
	 * @return None.
	 */
	public void insertAppInit(AppInit ai) {
		// A row is inserted only when APP_INIT is empty, so the first uid, email and token stay
		// and later calls change nothing.
		if(this.getAppInit() == null) {
			SQLiteDatabase db = getWritableDatabase();
	
			ContentValues values = new ContentValues();
			values.put("uid", ai.getUid());
			values.put("email", ai.getEmail());
			values.put("token", ai.getToken());
	
			db.insert("APP_INIT", null, values);
			db.close();
		}
	}
	
	/**
	 * Get AppInit data.
	 * 
	 * @param None.
	 * @return ai(AppInit).
	 */
	public AppInit getAppInit() {
		SQLiteDatabase db = getReadableDatabase();
        AppInit ai = null;
		String query = "SELECT * FROM APP_INIT limit 1";
		Cursor cursor = db.rawQuery(query, null);
		// The query is limited to one row, and null is returned when the table is empty.
		if(cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				cursor.moveToFirst();
				
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String token = cursor.getString(cursor.getColumnIndex("token"));
				
				ai = new AppInit();
				ai.setEmail(email);
				ai.setUid(uid);
				ai.setToken(token);
					
			}
		}
		cursor.close();
		db.close();
		return ai;
	}
	
	
	/**
	 * Get UserInit data.
	 * 
	 * @param None.
	 * @return ui(UserInit).
	 */
	public UserInit getCurrentUser() {
		
		String query = "SELECT * FROM USER_INIT limit 1";
	    SQLiteDatabase db = getReadableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // If the row is missing, the default user is inserted again, so callers normally get a
	    // non-null user.
	    if(cursor.getCount() ==0){
	    	this.createUser(db);
	    	cursor.close();
	    	cursor = db.rawQuery(query, null);
	    }
	    
        UserInit ui = null;
        if(cursor.getCount() > 0){
        	while (cursor.moveToNext()) {
	        	cursor.moveToFirst();
	    		
	        	String uid = cursor.getString(cursor.getColumnIndex("uid"));
	    		String server_uid = cursor.getString(cursor.getColumnIndex("server_uid"));
	    		String email = cursor.getString(cursor.getColumnIndex("email"));
	    		String display_name = cursor.getString(cursor.getColumnIndex("display_name"));
	    		String phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
	    		Integer free_rec_count = cursor.getInt(cursor.getColumnIndex("free_rec_count"));
	    		Integer pay_rec_count = cursor.getInt(cursor.getColumnIndex("pay_rec_count"));
	    		Integer use_yn = cursor.getInt(cursor.getColumnIndex("use_yn"));
	    		Integer curr_volume = cursor.getInt(cursor.getColumnIndex("curr_volume"));
	    		Integer single_curr_volume = cursor.getInt(cursor.getColumnIndex("single_curr_volume"));
	    		String share_link = cursor.getString(cursor.getColumnIndex("share_link"));
	    		String default_lang = cursor.getString(cursor.getColumnIndex("default_lang"));
	    		Integer share_click_cnt = cursor.getInt(cursor.getColumnIndex("share_click_cnt"));
	    		Integer apay_rec_count = cursor.getInt(cursor.getColumnIndex("apay_rec_count"));
	    		
	    		ui = new UserInit();
	    		ui.setUid(uid);
	    		ui.setServer_uid(server_uid);
	    		ui.setEmail(email);
	    		ui.setDisplay_name(display_name);
	    		ui.setPhone_number(phone_number);
	    		ui.setFree_rec_count(free_rec_count);
	    		ui.setPay_rec_count(pay_rec_count);
	    		ui.setUse_yn(use_yn);
	    		ui.setCurr_volume(curr_volume);
	    		ui.setSingle_curr_volume(single_curr_volume);
	    		ui.setShare_link(share_link);
	    		ui.setDefault_lang(default_lang);
	    		ui.setShare_click_cnt(share_click_cnt);
	    		ui.setApay_rec_count(apay_rec_count);
        	}
        }
        
        if(ui != null){
	        // This counts every REC_FILE row whose type2 is '0', whatever its uid. updateAchYes
	        // sets type2 to '1', which removes a row from this count.
	        query = "SELECT count(*) rec_use_cnt FROM REC_FILE WHERE 1=1 and type2='0' ";
			cursor.close();
			cursor = db.rawQuery(query, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				ui.setRec_use_cnt(cursor.getInt(cursor.getColumnIndex("rec_use_cnt")));
			}
        }
        cursor.close();
        
		db.close();
		return ui;
	}
	
	
	/**
	 * Record RecFile data into table.
	 * 
	 * @param RecFile rf.
	 * @return row id of the inserted record.
	 */
	public Integer insertRecFile(RecFile rf) {
		// The recording is stored under the current uid, which is "new" until updateUid runs.
		UserInit ui = this.getCurrentUser();
		String uid = ui.getUid();
		String modify_date = DateUtil.now();
		
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("file_name", rf.getFile_name());
		values.put("save_path", rf.getSave_path());
		values.put("save_sec", rf.getSave_sec());
		values.put("file_size", rf.getFile_size());
		values.put("modify_date", modify_date);
		// type1 is always "0". play_yn, send_yn and trim_yn always start at 0.
		values.put("type1", "0");
		values.put("type2", rf.getType2());
		values.put("play_yn", 0);
		values.put("start_sec", rf.getStart_sec());
		values.put("end_sec", rf.getEnd_sec());
		values.put("send_yn", Integer.valueOf(0));
		values.put("decibels", rf.getDecibels());
		values.put("trim_yn", Integer.valueOf(0));
		
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 when the row could not be written, and that value is passed on
		// unchanged.
		Integer res = (int) db.insert("REC_FILE", null, values);
		db.close();
		
		return res;
	}
	
	
	/**
	 * Get RecFile data.
	 * 
	 * @param Cursor cursor, Boolean getDecibels.
	 * @return RecFile.
	 */
	private RecFile getCursorToRecFile(Cursor cursor, Boolean getDecibels){
		RecFile rf = new RecFile();
		Integer idx = cursor.getInt(cursor.getColumnIndex("idx")); 
		String file_name = cursor.getString(cursor.getColumnIndex("file_name"));
		String save_path = cursor.getString(cursor.getColumnIndex("save_path"));
		String file_size = cursor.getString(cursor.getColumnIndex("file_size"));
		String modify_date = cursor.getString(cursor.getColumnIndex("modify_date"));
		String type1 = cursor.getString(cursor.getColumnIndex("type1"));
		String type2 = cursor.getString(cursor.getColumnIndex("type2"));
		Integer play_yn = cursor.getInt(cursor.getColumnIndex("play_yn"));
		String attach_type = cursor.getString(cursor.getColumnIndex("attach_type"));
		String attach_path = cursor.getString(cursor.getColumnIndex("attach_path"));
		String attach_img_path = cursor.getString(cursor.getColumnIndex("attach_img_path"));
		String ach_date = cursor.getString(cursor.getColumnIndex("ach_date"));
		Integer save_sec = cursor.getInt(cursor.getColumnIndex("save_sec"));
		Integer start_sec = cursor.getInt(cursor.getColumnIndex("start_sec"));
		Integer end_sec = cursor.getInt(cursor.getColumnIndex("end_sec"));
		// Decibels are read only when asked, so list queries skip that column and leave it as "".
		String decibels = "";
		if(getDecibels)decibels = cursor.getString(cursor.getColumnIndex("decibels"));
		Integer trim_yn = cursor.getInt(cursor.getColumnIndex("trim_yn"));
		
		if(attach_img_path != null && !"".equals(attach_img_path)){
		}
		
		rf.setIdx(idx);
		rf.setFile_name(file_name);
		rf.setSave_path(save_path);
		rf.setFile_size(file_size);
		rf.setModify_date(modify_date);
		rf.setType1(type1);
		rf.setType2(type2);
		rf.setPlay_yn(play_yn);
        rf.setAttach_type(attach_type);
        rf.setAttach_path(attach_path);
        rf.setAttach_img_path(attach_img_path);
        // attach_img_base64 is always left null here.
        rf.setAttach_img_base64(null);
        rf.setAch_date(ach_date);
        rf.setSave_sec(save_sec);
        rf.setStart_sec(start_sec);
        rf.setEnd_sec(end_sec);
        rf.setDecibels(decibels);
        rf.setTrim_yn(trim_yn);
        
        return rf;
	}
	
	/**
	 * Get RecFile data of the current user.
	 * 
	 * @param String type2, Integer play_yn, String attach_img_yn.
	 * @return RecList, in java.util class.
	 */
	public List<RecFile> selectRecFiles(String type2, Integer play_yn, String attach_img_yn){
		UserInit us = this.getCurrentUser();
    	String current_uid = us.getUid();
    	
		SQLiteDatabase db = getReadableDatabase();
		List<RecFile> RecList = new ArrayList<RecFile>();
		List<String> args = new ArrayList<String>();
		
		// Rebuilding the query for type2 works only because it is the first condition. Any filter
		// added before it would be discarded. The args must be added in the same order as the ?
		// placeholders, which is type2 first and uid last.
		String query = "SELECT * FROM REC_FILE WHERE 1=1 ";
		if(type2!=null && !type2.equals("")) {
			query = "SELECT * FROM REC_FILE WHERE 1=1 AND type2 = ? ";
			args.add(type2);
		}
		// A null play_yn or an empty type2 means no filter. Only the exact value "yes" enables the
		// attachment filter.
		if(play_yn!=null) query +="AND play_yn = "+play_yn+" ";
		if(attach_img_yn!=null && "yes".equals(attach_img_yn)) query +="AND attach_img_path is not null ";
		query += " AND uid = ? ";
		args.add(String.valueOf(current_uid));
		// Results are limited to the current uid and sorted newest first by idx.
		Cursor cursor = db.rawQuery(query+"order by idx desc", args.toArray(new String[0]));
		while (cursor.moveToNext()) {
			RecFile rc = this.getCursorToRecFile(cursor, false);
			RecList.add(rc);
		}
		
		db.close();
		cursor.close();
		return RecList;
	}
	
	
	/**
	 * Get RecFile data.
	 * 
	 * @param Integer idx(RecFile index).
	 * @return RecFile.
	 */
	public RecFile selectRecFile(Integer idx){
		
		SQLiteDatabase db = getReadableDatabase();
		RecFile rf = null;
		
		// The row is looked up by idx alone, with no uid check. null is returned when no row
		// matches, and decibels are included.
		String query = "SELECT * FROM REC_FILE WHERE idx="+idx+" ";
		Cursor cursor = db.rawQuery(query, null);
		System.out.println("cursorcount:::"+cursor.getCount());
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			rf = this.getCursorToRecFile(cursor, true);
		}
		
		db.close();
		cursor.close();
		return rf;
	}
	
	/**
	 * Update attach_path of RecFile.
	 * 
	 * @param Integer idx, String attach_type, String attach_path, String attach_img_path.
	 * @return None.
	 */
	public void updateAttach(Integer idx, String attach_type, String attach_path, String attach_img_path){
		// All three attach columns are overwritten, so a null argument clears its column.
		ContentValues values = new ContentValues();
		values.put("attach_type", attach_type);
		values.put("attach_path", attach_path);
		values.put("attach_img_path", attach_img_path);
		
		SQLiteDatabase db = getWritableDatabase();
		db.update("REC_FILE", values, "idx ="+idx, null);
		db.close();
	}
	
	/**
	 * Set type2 to '1' and record ach_date of RecFile.
	 * 
	 * @param Integer idx.
	 * @return None.
	 */
	public void updateAchYes(Integer idx){
		String modify_date = DateUtil.now();
		
		SQLiteDatabase db = getWritableDatabase();
		// Setting type2 to '1' drops the row from the rec_use_cnt count and from type2 '0' lists.
		db.execSQL("UPDATE REC_FILE SET type2='1', ach_date='"+modify_date+"'  WHERE idx="+idx+";");
		db.close();
	}
	
	/**
	 * Update the time of ach_date from RecFile.
	 * 
	 * @param Integer idx, Integer server_idx, String modify_date.
	 * @return None.
	 */
	public void updateAchSend(Integer idx, Integer server_idx, String modify_date){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE REC_FILE SET server_idx="+server_idx+", send_yn='y', ach_date=?  WHERE idx="+idx+";", new Object[]{modify_date});
		db.close();
	}
	
	/**
	 * Save user init info into table.
	 * 
	 * @param UserInit ui.
	 * @return None.
	 */
	public void insertUserInit(UserInit ui){
		// The share click count and the chosen language of the row being replaced carry over.
		UserInit old = this.getCurrentUser();
		SQLiteDatabase db = getWritableDatabase();
		
		// Deleting before inserting keeps USER_INIT at a single row. The new row gets NULL for
		// share_link. If ui's use_yn is not 1, later updates that filter on use_yn=1 will miss it.
		db.execSQL("DELETE FROM USER_INIT ");
		
		ContentValues values = new ContentValues();
		values.put("uid", ui.getUid());
		values.put("server_uid",ui.getServer_uid());
		values.put("email", ui.getEmail());
		values.put("display_name", ui.getDisplay_name());
		values.put("phone_number", ui.getPhone_number());
		values.put("free_rec_count", ui.getFree_rec_count());
		values.put("pay_rec_count", ui.getPay_rec_count());
		values.put("use_yn", ui.getUse_yn());
		values.put("curr_volume", ui.getCurr_volume());
		values.put("single_curr_volume", ui.getSingle_curr_volume());
		values.put("share_click_cnt", old.getShare_click_cnt());
		values.put("apay_rec_count", 0);
		values.put("default_lang", old.getDefault_lang());
		
		db.insert("USER_INIT", null, values);
		
		db.close();
	}
	
	/**
	 * Record uid as both uid and server_uid of USER_INIT.
	 * 
	 * @param String uid.
	 * @return None.
	 */
	public void updateUid(String uid){
		
		// This call makes sure the user row exists so that WHERE use_yn=1 has a row to match.
		this.getCurrentUser();
		SQLiteDatabase db = getWritableDatabase();
		// uid and server_uid both become the given value. setCurrentVolume looks the row up by
		// this uid.
		db.execSQL("UPDATE USER_INIT SET uid=?, server_uid=? WHERE use_yn=1 ;", new Object[]{uid, uid});
		db.close();
	}
	
	/**
	 * Record share_link in UserInit. 
	 * 
	 * @param String share_link.
	 * @return None.
	 */
	public void updateShareLink(String share_link){
		
		this.getCurrentUser();
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE USER_INIT SET share_link=? WHERE use_yn=1 ;", new Object[]{share_link});
		db.close();
	}
	
	/**
	 * Update free_rec_count of USER_INIT.
	 * 
	 * @param Integer free_rec_count.
	 * @return None.
	 */
	public void updateFreeRecCount(Integer free_rec_count){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE USER_INIT SET free_rec_count="+free_rec_count+" WHERE use_yn=1 ;");
		db.close();
	}
	
	/**
	 * Update apay_rec_count of USER_INIT.
	 * 
	 * @param Integer apay_rec_count.
	 * @return None.
	 */
	public void updateApayRecCount(Integer apay_rec_count){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE USER_INIT SET apay_rec_count="+apay_rec_count+" WHERE use_yn=1 ;");
		db.close();
	}
	


	/**
	 * Record REC count of rec type.
	 * 
	 * @param String type, Integer cnt.
	 * @return None.
	 */
	public void updateRecCount(String type, Integer cnt){
		Log.d(TAG, "in db type::"+type);
		this.getCurrentUser();
		SQLiteDatabase db = getWritableDatabase();
		// A type other than "free" or "pay" changes nothing. The count is added to the stored one,
		// so 3 plus a cnt of 2 gives 5, and a negative cnt subtracts.
		if(type.equals("free") ){
			Log.d(TAG, "update free:"+cnt);
			db.execSQL("UPDATE USER_INIT SET free_rec_count=free_rec_count+"+cnt+" WHERE use_yn=1 ;");
		}else if(type.equals("pay")){
			db.execSQL("UPDATE USER_INIT SET pay_rec_count=pay_rec_count+"+cnt+" WHERE use_yn=1 ;");
		}
		db.close();
	}
	

	/**
	 * Record user's curr_volume into table.
	 * 
	 * @param String volume.
	 * @return None.
	 */
	public void setCurrentVolume(String volume){
		UserInit us = this.getCurrentUser();
		
		SQLiteDatabase db = getWritableDatabase();
		// This matches the row by uid, not by use_yn. The INTEGER column stores numeric text such
		// as "15" as the number 15.
		db.execSQL("UPDATE USER_INIT SET curr_volume=? WHERE uid=?;", new Object[]{volume, String.valueOf(us.getUid())});
		db.close();
	}
	
	/**
	 * Record user's single_curr_volume into table.
	 * 
	 * @param String volume.
	 * @return None.
	 */
	public void setSingleCurrentVolume(String volume){
		UserInit us = this.getCurrentUser();
		
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE USER_INIT SET single_curr_volume=? WHERE uid=?;", new Object[]{volume, String.valueOf(us.getUid())});
		db.close();
	}
	
	/**
	 * Update play_yn, then start to play something.
	 * 
	 * @param RecFile rf.
	 * @return None.
	 */
	public void setPlaying(RecFile rf){
		// Only the user row is guaranteed to exist here. The played flag is set on the single
		// REC_FILE row with this idx.
		this.getCurrentUser();
		
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE REC_FILE SET play_yn=1 WHERE idx="+rf.getIdx()+";");
		db.close();
	}
	
	/**
	 * Update play_yn, record something stoped.
	 * 
	 * @param RecFile rf.
	 * @return None.
	 */
	public void setStop(RecFile rf){
		this.getCurrentUser();
		
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE REC_FILE SET play_yn=0 WHERE idx="+rf.getIdx()+";");
		db.close();
	}
	
	
	public void update(String item,int price){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE MONEYBOOK SET price="+price+" WHERE item=?;", new Object[]{item});
		db.close();
	}
	
	/**
	 * Delete RecFile idx from REC_FILE.
	 * 
	 * @param Integer idx(RecFile index).
	 * @return None.
	 */
	public void deleteRecFile(Integer idx){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM REC_FILE WHERE idx="+idx+";");
		db.close();
	}
	
	/**
	 * Record fileName, startSec, endSec, trim_yn register in database.
	 * 
	 * @param Integer idx, String fileName, Integer startSec, Integer endSec, Integer trim_yn.
	 * @return None.
	 */
	public void updateRecFile(Integer idx, String fileName, Integer startSec, Integer endSec, Integer trim_yn){
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		values.put("start_sec", startSec);
		values.put("end_sec", endSec);
		values.put("trim_yn", trim_yn);
		
		SQLiteDatabase db = getWritableDatabase();
		db.update("REC_FILE", values, "idx ="+idx, null);
		db.close();
	}
	
	/**
	 * Get all records of MONEYBOOK as text.
	 * 
	 * @param None.
	 * @return result(String).
	 */
	public String getResult() {

		SQLiteDatabase db = getReadableDatabase();
		String result = "";
		
		Cursor cursor = db.rawQuery("SELECT * FROM MONEYBOOK", null);
		
		while (cursor.moveToNext()) {
			 result += cursor.getString(0)
				 + " : "
				 + cursor.getString(1) 
				 + " | "
				 + cursor.getInt(2)
				 + "원 "
				 + cursor.getString(3)
				 + "\n";
		}
		return result;
	}
	
	/**
	 * Build insertBuyHistory.
	 * 
	 * @param String pid, String oid, String amount.
	 * @return None.
	 */
	public void insertBuyHistory(String pid, String oid, String amount) {
		ContentValues values = new ContentValues();
		
		
		// reg_date has minute precision and uses the device's default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String now = sdfDate.format(new Date());
		values.put("pid", pid);
		values.put("oid", oid);
		values.put("amount", amount);
		values.put("reg_date", now);
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert("BUY_HISTORY", null, values);
		db.close();
	}
	
	/**
	* get BuyHistory data.
	* 
	* @return List of BuyHistory, in java.util class.
	*/
	public List<BuyHistory> selectBuyHistories(){
		
		SQLiteDatabase db = getReadableDatabase();
		List<BuyHistory> list = new ArrayList<BuyHistory>();
		// Purchases are listed newest first by bidx.
		String query = "SELECT * FROM BUY_HISTORY order by bidx desc ";
		Cursor cursor = db.rawQuery(query, null);
		while (cursor.moveToNext()) {
			
			Integer bidx = cursor.getInt(cursor.getColumnIndex("bidx"));
			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			String oid = cursor.getString(cursor.getColumnIndex("oid"));
			String amount = cursor.getString(cursor.getColumnIndex("amount"));
			String reg_date = cursor.getString(cursor.getColumnIndex("reg_date"));
			
			BuyHistory bh = new BuyHistory();
			bh.setBidx(bidx);
			bh.setPid(pid);
			bh.setOid(oid);
			bh.setAmount(amount);
			bh.setReg_date(reg_date);
			
			
			list.add(bh);
		}
		
		db.close();
		cursor.close();
		return list;
	}
	
	/**
	* update language to USER_INIT.
	* 
	* @param String default_lang.
	* @return None.
	*/
	public void updateLang(String default_lang){
		
		this.getCurrentUser();
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE USER_INIT SET default_lang=? WHERE use_yn=1 ;", new Object[]{default_lang});
		db.close();
	}
	
	/**
	* addup share_click_cnt to USER_INIT.
	* 
	* @return None.
	*/
	public void plusShareClickCnt(){
		
		SQLiteDatabase db = getWritableDatabase();
		// There is no WHERE clause, so every USER_INIT row is incremented.
		db.execSQL("UPDATE USER_INIT SET share_click_cnt=share_click_cnt+1 ;");
		db.close();
	}
	
	/**
	* Set play_yn of every REC_FILE row.
	* 
	* @return None.
	*/
	public void updateAllPlayYn(Integer play_yn){
		
		SQLiteDatabase db = getWritableDatabase();
		// This sets play_yn on every recording at once, so passing 0 clears all playing flags.
		db.execSQL("UPDATE REC_FILE SET play_yn="+play_yn+";");
		db.close();
	}
	
	/**
	* change pay count of USER_INIT.
	*  
	* @return None.
	*/
	public void chagnePayCount(){
		try {
			SQLiteDatabase db = getWritableDatabase();
			// pay_rec_count is overwritten as 10 per purchase, so 3 BUY_HISTORY rows give 30. Any
			// earlier updateRecCount("pay") additions are lost. Errors are only logged.
			db.execSQL("UPDATE USER_INIT SET pay_rec_count=(select count(*) from BUY_HISTORY)*10 ;");
			db.close();
		} catch( SQLiteException e ) {
			Log.w(TAG, "change pay count "+e.getMessage());
		}
	
	}
	
	
}
