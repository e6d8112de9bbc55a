/*
 * Keeps two SQLite connections in static fields and wraps queries over a law-text database
 * (law_detail) and a bookmark database (law_book, CodeRule). open must run before any query
 * method, because those methods use the static handles and, while the handles are null, end in a
 * caught exception and a default result. A bookmark is a group of law_book rows that share law_no,
 * bookmark_id and bookmark_name, and copyLawToBookmark fills such a group with one row per article
 * of the law named by the static glbLawNo. Most methods print exceptions and return false, empty
 * or null results instead of throwing.
 */
package app.law;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class LawDatabase {
	/**
	 * Set only by open, after both connections open and the attach succeeds; an IOException leaves
	 * it false so the next open call tries again.
	 */
	public static boolean initialized;
	// db
	public static String learnDbFileName = "lawlrn.db";
	public static String bookDbFileName  = "lawbok.db";
	public static int dbVersion= 5;
	public static SQLiteDatabase learnDatabase=null;
	public static SQLiteDatabase bookDatabase=null;
  public static Boolean enabled = false;
  public static String selectedLawNo = "";
  public static String selectedBookmarkId = "";
  public static Vector recentItems = new Vector();
  public static Hashtable cache = new Hashtable();
  public static int counter = 0;
  public static String lawName="";
  /**
   * Read by copyLawToBookmark to choose the source law_detail rows, so callers set it before
   * copying.
   */
  public static String glbLawNo="";
  public static String glbLawNumber = "";
  public static String sortOrder = "N";
  public static Boolean previousFlag = false;
  public static String appVersion = "1.0";
  public static String title = "";
  public static String author = "";
  public static String publisher = "";
  public static String source = "";
  public static List history = new ArrayList(); 
  public static Hashtable settings = new Hashtable(); 
  
	/**
	 * Opens both databases once. On first run each shipped file is copied from the assets into the
	 * app's database folder. lawbok.db is also attached to learnDatabase, so the SQL run on either
	 * connection acts on the same bookmark rows.
	 */
	public static void open(Context context) {
		// Makes repeated calls no-ops once both handles exist, so screens can call open freely.
		if (initialized) {
			return;
		}
		try {
			File learnFile = copyAsset(context, learnDbFileName);
			File bookFile = copyAsset(context, bookDbFileName);
			learnDatabase = SQLiteDatabase.openDatabase(learnFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			learnDatabase.execSQL("ATTACH DATABASE ? AS book", new Object[] { bookFile.getPath() });
			bookDatabase = SQLiteDatabase.openDatabase(bookFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			initialized = true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	/**
	 * Copies only when the file is absent, so an existing database file, including its bookmark
	 * rows, is kept as it is.
	 */
	private static File copyAsset(Context context, String fileName) throws IOException {
		File file = context.getDatabasePath(fileName);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			copyStream(context.getAssets().open(fileName), new FileOutputStream(file));
		}
		return file;
	}
	/**
	 * Reads in 1024-byte chunks until read returns -1; IOExceptions are printed, not rethrown, so
	 * copyAsset returns the file path whether or not the copy completed.
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		int buffer_size = 1024;
		byte[] buf = new byte[buffer_size];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	/**
	 * Reads the CodeRule row for codeType and headCode (columns 3 to 6: format, serial length,
	 * middle code, last serial) and builds headCode + timestamp + zero-padded serial. The serial
	 * restarts at 1 when the stored middle code differs from the current timestamp and is
	 * otherwise incremented. Example: serialLength 3, stored middle equal to the current stamp M,
	 * stored serial 7 gives headCode + M + "008". With no matching row or an unknown format, the
	 * result is "".
	 */
	public static String generateSerialCode(String codeType, String headCode){
		
		String	serialCode = "";
		Cursor c = null;
		
		try {

			String sql = "select index_id  as id  , type   , headcode  , middleformat  , seriallength  , middlecode  , serialcode , remark  from CodeRule where Type = ? AND headCode = ? ";

			c = bookDatabase.rawQuery(sql, new String[] { String.valueOf(codeType), String.valueOf(headCode) });
			if (c != null) {
				// With no matching row moveToFirst returns false, the column reads throw, and the
				// catch leaves serialCode empty.
				c.moveToFirst();
				String middleFormat = c.getString(3);
				int serialLength = c.getInt(4);
				String middleCode = c.getString(5);
				int nextSerialCode = c.getInt(6);
				
				// Format names are compared case-sensitively, and at most one of the two branches
				// matches a given row.
				if (middleFormat.equals("YYYYMMDDHHMMSS")) {
					String newDate = formatCurrentDate("yyyyMMddHHmmss");
					
					if (middleCode.compareTo(newDate)!=0) {
						middleCode = newDate;
						nextSerialCode = 1;
					} else {
						nextSerialCode = nextSerialCode + 1;
					}
					// Builds a pattern such as "%03d", so 8 becomes "008"; a serial longer than
					// the width is printed in full.
					serialCode = String.format("%0" + Integer.toString(serialLength) + "d", nextSerialCode);
					
					serialCode = headCode + middleCode + serialCode;
					
					// The UPDATE filters on TYPE alone, so every CodeRule row of this type gets
					// the new MiddleCode and SerialCode, not only the row for headCode.
					sql =
						"UPDATE CodeRule " +
						"SET MiddleCode =  ? , " +
						"SerialCode = " + Integer.toString(nextSerialCode ) +
						" WHERE TYPE=?";

					bookDatabase.execSQL(sql, new Object[] { middleCode, String.valueOf(codeType) });		
				}
				if (middleFormat.equals("yyyyMMdd_HHmm")) {
					String newDate = formatCurrentDate("yyyyMMdd_HHmm");
					
					if (middleCode.compareTo(newDate)!=0) {
						middleCode = newDate;
						nextSerialCode = 1;
					} else {
						nextSerialCode = nextSerialCode + 1;
					}
					serialCode = String.format("%0" + Integer.toString(serialLength) + "d", nextSerialCode);
					
					serialCode = headCode + middleCode + serialCode;
					
					sql =   "UPDATE CodeRule " +
							"SET MiddleCode =  ?  , " +
							"SerialCode = " + Integer.toString(nextSerialCode ) +
							" WHERE TYPE = ?   "
							;
					
					bookDatabase.execSQL(sql, new Object[] { middleCode, String.valueOf(codeType) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return serialCode;
	}
	/**
	 * True when at least one law_book row has this law_no and bookmark_name. Any exception gives
	 * false. A null argument becomes the text "null" through String.valueOf.
	 */
	public static boolean bookmarkExists(String lawNo, String bookmarkName){

		Cursor c = null;
		boolean isExist = false;
		try{
		 	// "where 1 = 1" lets every real condition begin with "and".
		 	String sql = "select * from law_book " +
		 			" where 1 = 1 " +
		 			" and law_no = ? "+
		 			" and bookmark_name = ? "
		 			;
			
		 	c = bookDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo), String.valueOf(bookmarkName) });
		 	if (c != null && c.getCount() != 0){
		 		isExist = true;
		 	}
		 }catch(Exception ex){
		 	ex.printStackTrace();
		 	isExist = false;
		 }finally {
		    if (c != null) {
		        c.close();
		    }
		 }
		 return isExist;
	 }
	/**
	 * 检查书签是否重复
	 */
	public static boolean isDuplicateBookmark(String lawNo, String bookmarkName, String bookmarkId){

		Cursor c = null;
		boolean isDuplicate = false;
		try{
		 	String sql = "select law_no from law_book " +
		 			" where 1 = 1 " +
		 			" and law_no = ? "+
		 			" and bookmark_name = ? "+
		 			" and bookmark_id <> ? "
		 			;
		 	c = bookDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo), String.valueOf(bookmarkName), String.valueOf(bookmarkId) });
		 	if (c != null && c.getCount() != 0){
		 		isDuplicate = true;
		 	}
		 }catch(Exception ex){
		 	ex.printStackTrace();
		 	isDuplicate= false;
		 }finally {
		    if (c != null) {
		        c.close();
		    }
		 }
		 return isDuplicate;
	 }
	/**
	 * 取得书签的列表
	 */
	public static String[] getBookmarkNames(String lawNo){
		int count=0;
		String[] saResult = null;
		Cursor c = null;
		try {
			String sql = "Select bookmark_name, bookmark_id from law_book Where law_no = ? group by bookmark_id";
			
			c = LawDatabase.bookDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo) });
		  if (c != null)
			{
			  c.moveToFirst();
			 	count =  c.getCount();
			 	saResult = new String[count];
			 	if (count> 0){
			 		int i = 0;
			 		do{
			 			c.getString(1);
			 			try{
			 				
			 				// A failed read here leaves this slot null and the loop continues with
			 				// the next row.
			 				saResult[i] = c.getString(0);
			 			}catch(Exception ex){
							System.out.println(ex.getMessage().toString());
			 			}finally{}
			 			i++;
			 		}while(c.moveToNext());
			 	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return saResult;
	}
	/**
	 * 取得书签名称对应的bookmark_id
	 */
	public static String getBookmarkId(String lawNo, String bookmarkName){
		String bookmarkId = "";
		Cursor c = null;
		try {

			String sql = "select _id  , bookmark_id  , bookmark_name  from law_book  " +
					"Where 1 = 1 " +
					"and law_no = ?  AND bookmark_name = ?  ";

			c = bookDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo), String.valueOf(bookmarkName) });
			if (c != null) {
				c.moveToFirst();
				if (c.getCount()>0){
					do {
						try{
							bookmarkId = c.getString(1);
							
						}catch(Exception ex){
							System.out.println(ex.getMessage().toString());
						}finally{
						}
					}while(c.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage().toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return bookmarkId;
	}
	/**
	 * Queries the bookmark_name table through learnDatabase. SQLite resolves the unqualified name
	 * in main first and then in the attached book schema. The last matching row's name is
	 * returned, or "" if there is none.
	 */
	public static String getBookmarkName(String lawNo, String bookmarkId){
		String bookmarkName = "";
		Cursor c = null;
		try {

			String sql = "select _id  , bookmark_id  , bookmark_name  from bookmark_name  " +
						 "Where 1 = 1 " +
						 "and law_no = ?  AND bookmark_id = ?  ";

			c = learnDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo), String.valueOf(bookmarkId) });
			if (c != null) {
				c.moveToFirst();
				if (c.getCount()>0){
					do {
						try{
							
							bookmarkName = c.getString(2);
							
						}catch(Exception ex){
							System.out.println(ex.getMessage().toString());
						}finally{
						}
					}while(c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return bookmarkName;
	}
	/**
	 * Uses the device's default locale and time zone. The pattern must be a valid SimpleDateFormat
	 * pattern, or the constructor throws IllegalArgumentException.
	 */
	public static String formatCurrentDate(String formatCode) {
		 SimpleDateFormat dateFormat = new SimpleDateFormat(formatCode);
		 Calendar cal = Calendar.getInstance();
		 return dateFormat.format(cal.getTime()).toString();

	}
	/**
	 * Groups by bookmark_name, so it counts distinct names for the law. getBookmarkNames groups by
	 * bookmark_id, so the two agree only when names and ids pair one to one.
	 */
	public static int countBookmarks(String lawNo){
		int count=0;
		Cursor c = null;
		try {
			String sql = "SELECT bookmark_name  from law_book  where law_no = ? group by bookmark_name  ";
			
			c = LawDatabase.bookDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo) });
      if (c != null)
			{
    	  c.moveToFirst();
    	  count = c.getCount();
			  if (count<=0){
			  	count = 0;
			  }
			}
		} catch (Exception e) {
			String msg = e.getMessage().toString();
			e.printStackTrace();
		}
		finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return count;
	}
	/**
	 * Returns a two-element list [bookmark_id, bookmark_name] for the first group row. There is no
	 * ORDER BY, so "first" is whatever SQLite yields. With no bookmarks it is ["", ""]; after an
	 * exception the list may be empty.
	 */
	public static ArrayList getFirstBookmark(String lawNo){
		int count=0;
		ArrayList resultList = new ArrayList();
		Cursor c = null;
		try {
			String sql = "SELECT bookmark_id, bookmark_name  from law_book  where law_no = ? group by bookmark_name ";
			
			c = LawDatabase.bookDatabase.rawQuery(sql, new String[] { String.valueOf(lawNo) });
      if (c != null)
			{
    	  c.moveToFirst();
    	  count = c.getCount();
			  if (count>0){
			  	String bookmarkName=c.getString( 1) ;
			  	String bookmarkId =c.getString( 0)  ;
			  	
			  	
			  	resultList.add(bookmarkId);
			  	resultList.add(bookmarkName);
			  	
			  }else{
				  resultList.add("");
				  resultList.add("");
			  }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return resultList;
	}
	/**
	 * 判断一个字符串是不是数字
	 * @return 是：true　否：false
	 */
	public static boolean isNumeric(String str) {
	    boolean isNumberic = false;
		try {
	        Double.parseDouble(str);
	        isNumberic = true;
	    } catch(NumberFormatException e) {
	    	isNumberic = false;
	    }
	    return isNumberic;
	}
	/**
	 * Only sets current_select to 1 on this bookmark's rows and leaves the flag on other bookmarks
	 * unchanged. execSQL reports no row count, so the result is true even when no row matches.
	 */
	public static boolean setCurrentBookmark(String lawNo, String bookmarkId){
		boolean success = false;
		try {
			String sql = " update law_book set current_select = 1  where 1 = 1 " +
			 		" AND law_no = ? " +
			 		" AND bookmark_id = ? "
			 		;
			
			bookDatabase.execSQL(sql, new Object[] { String.valueOf(lawNo), String.valueOf(bookmarkId) });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
		}
		return success;
	}
	
	/**
	 * Source rows are selected by the static LawDatabase.glbLawNo, so it must be set before calling;
	 * chosenLawNo is not read.
	 */
	public static boolean copyLawToBookmark(String chosenLawNo, String bookmarkId, String bookmarkName){
		boolean success = false;
		Cursor c = null;
		try {

			StringBuffer sb = new StringBuffer();
			sb.delete(0,sb.length());
			sb.append(" SELECT   ");
			sb.append("law_detail._id  ");
			sb.append(",law_detail.law_no  ");
			sb.append(",law_detail.law_name  ");
			sb.append(",law_detail.chapter_layer_1  ");
			sb.append(",law_detail.chapter_layer_2  ");
			sb.append(",law_detail.chapter_layer_3  ");
			sb.append(",law_detail.law_number  ");
			
			sb.append(",law_detail.law_number_sub  ");
			sb.append(",law_detail.law_number_text  ");
			sb.append(",law_detail.law_content  ");
			sb.append(", 1 AS bookmark  ");
			sb.append(", 1 AS play_now  ");
			sb.append("FROM law_detail  ");
			sb.append("WHERE 1 = 1");
			sb.append(" AND (law_detail.law_no = ? ) " ); 
			sb.append(" order by law_detail.law_number, law_detail.law_number_sub ");

			// The bound value is glbLawNo, so the chosenLawNo parameter has no effect on which
			// rows are copied.
			c = learnDatabase.rawQuery(sb.toString(), new String[] { LawDatabase.glbLawNo.toString() });
			// If the law has no rows, moveToFirst returns false and the first getString throws.
			// That exception is caught, nothing is inserted, and the method returns false.
			c.moveToFirst();
			// Each insert is its own statement with no surrounding transaction, so a failure
			// partway leaves the rows already inserted in place and returns false.
			do {
				sb.delete(0, sb.length());
				sb.append("INSERT INTO law_book (");

				sb.append("    law_no  ");
				sb.append(", law_name  ");
				sb.append(", law_number  ");
				sb.append(", law_number_sub  ");
				sb.append(", bookmark_id  ");
				sb.append(", bookmark_name  ");
				sb.append(", bookmark  ");
				sb.append(", play_now  ");
				sb.append(", play_count  ");
				sb.append(") values (");
				sb.append("    ?  ");
				sb.append(", ?  ");
				sb.append(", ?  ");
				sb.append(", ?  ");
				sb.append(", ?  ");
				sb.append(", ?  ");
				sb.append(", 1  ");
				sb.append(", 1  ");
				sb.append(", 1  ");
				sb.append(") ");
				
				// Uses only columns 1, 2, 6 and 7 (law_no, law_name, law_number, law_number_sub)
				// of the selected row. String.valueOf turns a null column into the text "null".
				bookDatabase.execSQL(sb.toString(), new Object[] {
						String.valueOf(c.getString(1)),
						String.valueOf(c.getString(2)),
						String.valueOf(c.getString(6)),
						String.valueOf(c.getString(7)),
						String.valueOf(bookmarkId),
						String.valueOf(bookmarkName) });

			} while ( c.moveToNext());
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return success;		
	}

}
