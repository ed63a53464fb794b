/*
 * Static helpers for a storage-monitoring Android app. The helpers cover string keys and ids,
 * storage sizes read from the data partition through StatFs in mebibytes, a four-way percentage
 * split kept in static fields, and small formatting and random utilities. calculatePercentages
 * calls the space getters and writes sFree, sApps, sMedia and sOS, so it must run before those
 * fields are read. The class has no instance state, and every shared value lives in static fields.
 */
package com.zalneren.clean2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class U {
	
	public  static  final String SP_IS_FIRST_RUN = "isFirstRun";
	public  static  final String SP_HAS_DEFRAGGED = "hasDefragged";
	public  static  final String SP_IS_ANALYSED = "isAnalysed";
	public  static  final String SP_SAVED_INT_ARRAY = "savedIntArray";
	public  static  final String SP_ANALYSED_AT = "analysed_at";
	public  static  final String SP_ALARM_SET= "alarm_set";
	public  static  final String SP_RUN_AT= "run_at";
	
	public  static  final String ACTION_START_MONITOR = "start.monitor";

	public  static  final String EXTRA_SHOULD_ANALYZE = "should_analyze";
	
	public  static  final int ALARM_ID_SCAN = 101;
	public  static  final int ALARM_ID_NOTIFY = 99;

	
	public  static final String ALARM = "cdfp://";
	
	public  static  final int COLOR_OS = 1, COLOR_MEDIA = 2, COLOR_APPLICATION = 3, COLOR_FREE = 4; 
	  	
    /**
     * Shared mutable percentages, all 0 until calculatePercentages assigns them; any caller can
     * overwrite them.
     */
    public static int sMedia = 0, sApps = 0, sOS = 0, sFree = 0, sDifference = 0;
    
	/**
	 * Uses the display density, and the int cast truncates: 10 dp at density 1.33 gives 13.3,
	 * returned as 13.
	 */
	public static int dpToPx(Resources rec, int value) {
		int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, rec.getDisplayMetrics());
		return i;	
	}
		
    public static float getInternalStorageSpace()
    {
      StatFs internalStatFs = new StatFs(Environment.getDataDirectory()
        .getAbsolutePath());
      // Multiplying as floats keeps the block product from overflowing int; 1,000,000 blocks of
      // 4096 bytes divided by 1048576 gives 3906.25.
      float internalTotalSpace = (float)internalStatFs.getBlockCount() * (float)internalStatFs.getBlockSize() / 1048576.0F;
      return internalTotalSpace;
    }
	
    public static float getInternalFreeSpace()
    {
      StatFs internalStatFs = new StatFs(Environment.getDataDirectory()
        .getAbsolutePath());
      // Available blocks are those usable by apps, so this can be less than total minus used
      // blocks.
      float internalFreeSpace = (float)internalStatFs.getAvailableBlocks() * (float)internalStatFs.getBlockSize() / 1048576.0F;
      return internalFreeSpace;
    }
    
	public static float getInternalUsedSpace()
	  {
		// One StatFs snapshot serves both values, so total and free describe the same moment.
		StatFs internalStatFs = new StatFs(Environment.getDataDirectory()
		  	.getAbsolutePath());
		float internalTotalSpace = (float)internalStatFs.getBlockCount() * (float)internalStatFs.getBlockSize() / 1048576.0F;
		float internalFreeSpace = (float)internalStatFs.getAvailableBlocks() * (float)internalStatFs.getBlockSize() / 1048576.0F;
		float internalUsedSpace = internalTotalSpace - internalFreeSpace;
	    return internalUsedSpace;
	  }

    static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	
    /**
     * Only sFree is measured; the other three are fixed proportions of the used share. For 40%
     * free: sApps = (int)(60*0.3) = 18, sMedia = (int)(42*0.5) = 21, sOS = 100-40-18-21 = 21. sOS
     * takes the remainder, so the four always sum to 100 despite truncation.
     */
    public static void calculatePercentages() {
        U.sFree= (int) (U.getInternalFreeSpace() / U.getInternalStorageSpace() * 100);
        U.sApps =  (int) ((100 - U.sFree) * 0.3);
        U.sMedia =  (int) ((100 - U.sFree - U.sApps) * 0.5);
        U.sOS = 100 - U.sFree - U.sApps - U.sMedia;
      }

    
	public static String GetUTCdatetimeAsString() {
	     // A new formatter is built per call because SimpleDateFormat is not thread-safe; the UTC
	     // zone makes the text independent of the device zone.
	     SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT);
	     df.setTimeZone(TimeZone.getTimeZone("UTC"));
	     String utcTime = df.format(new Date());
	     return utcTime;
	 }	
	
    public static String readableFileSize(long size) {
	    // Zero and negative sizes return "0" with no unit, which also keeps log10 away from
	    // non-positive input.
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // digitGroups is the floor of log base 1024; for 1536 it is 1, so 1536/1024 formats as
	    // "1.5 KB".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
    
    
    public static String cropString(String toBeCropped){
    	String croppedString  = null;
	  	// Strings of 25 or more chars keep the first 12 and last 12 around "...", giving 27 chars.
	  	// A null argument throws NullPointerException at length().
	  	if(toBeCropped.length() >= 25)
	  		croppedString = toBeCropped.substring(0,12) + "..." + toBeCropped.substring(toBeCropped.length() - 12,toBeCropped.length());
	  	else
	  		croppedString = toBeCropped;
	  	
    	return croppedString;
    }
	
	public static int getRandomIntBetween(int min, int max) {
	      Random random = new Random();
	      // Both bounds are inclusive: for min 3 and max 5, nextInt(3) yields 0 to 2, shifted to 3
	      // to 5. If max is less than min, the bound is not positive and nextInt throws
	      // IllegalArgumentException.
	      return (random.nextInt((max - min) + 1) + min);
	  }



	public  static String[] getGeneralString(Context context){
		// The resource order is fixed, so callers that index into the result depend on this order.
		String[] generalString = {
									context.getResources().getString(R.string.analyze),
									context.getResources().getString(R.string.check),
									context.getResources().getString(R.string.prepare),
									context.getResources().getString(R.string.checke),
									context.getResources().getString(R.string.start)
		};
	return generalString;
	}
	
	public static String[] getBarItemString() {
		// The literal is rebuilt on each call, so every call shuffles and returns its own array.
		String [] barItemString = {
				"FGTVGEROLW", "TD7F243Y3N", "NY08PDDIKP", "CR4XGOPGTH", "5B1VSY74HC",
				"WWLY8FXQTG", "U6O779GCBE", "942MN9RDQZ", "9M40WUVJJZ", "LAIJEINGUW",
				"C82NDTMJ4O", "NQEROZLLVI", "J3RZJRHOHJ", "MBPX921VZO", "UTXDXSMUN8",
				"8CW3BKYVYR", "PIRLGHTC3S", "POXVKVTOYK", "3QZ2MY80QU", "SOAC9RLXQI",
				"ILTKESL83G", "N6X43NQPIC", "WO0I815T39", "1JB9AC8KZH", "Q4QO4DL48B",
				"6KFEL6KNEQ", "ZGQFHT5ZG8", "RMRM61OIGG", "3T8MC0JR93", "1J8IS719DI",
				"2RXL5109MI", "POB6NLMHW6", "CF17UG8VYK", "ZW16GHWA7D", "XEBRYEFEAU",
				"LHTNFRUA1E", "9QY5DGC82G", "RCM5BQXJL4", "B2PONQ768Z", "7TXSBA3MMU",
				"KHP7OSPLAI", "5OQ65QUOCH", "ZJR3ZP1B7O", "ACGD1Y4AFB", "1E25I5ZOFI",
				"UN4ZP8EI57", "OLBQQ5QKYO", "KW54CGOZ7H", "D8QOMB0977", "MYIDPZDST1",
				"4X1DMQ0O7P", "S6PTZLHIO6", "ERHLQ1H3EB", "9EP2XPH82R", "4BRQFAMERK",
				"RYX6P4CKM3", "SP3MN26XQL", "HPES36IMN2", "DI6MVHBIBZ", "5ZKZAQYYS0",
				"CU9J25THYT", "0MDCZ55OBR", "N92QP4UQNP", "SZBYF83DWO", "SWS1R16JUQ",
				"NWDFCC85TK", "PC5TOYZTIH", "DQZVXCILQT", "WNEXHHZU41", "4B5UWJFTW9",
				"AG7OKPFIN1", "NZBGHTYE08", "DTTXY805JK", "6LGAFHJEBK", "5DY044ZKS6",
				"FG1GWE5HIL", "16USZ006VZ", "KH0KNXAOT7", "0U7L1ZCRQM", "DYWOWVWMZQ",
				"KG799MPPU4", "2QMDCLFE60", "NMM641BT63", "B6NS8YWK5C", "RFN4LSVG7N",
				"D3ZI99Q93N", "UG0H30MHWE", "YV2LNEX2R7", "CTY3O988QE", "9CVO4OX3DW",
				"A34AQNZJN8", "1UVUWYQWM2", "3DTXASKQ51", "I71NOKSKQJ", "RAPCRQ7O6E",
				"DST8QD2RFO", "QV0D53MQ7D", "TF87QP1IWA", "ZSHDXZ0P8L", "MHOLWFNFXR",
				"02B72Z4YO5", "ZR61ZUFLOW", "RB76065CJM", "MN6M5UANW3", "POF4Q6U6A3",
				"QZOX6QPMS5", "SOOFQ1ECV6", "23329DO63E", "JG5XYEI5SZ", "TTFM33NCZQ",
				"ULLYUCGH02", "PI5PXRLR8H", "967CFGWMYJ", "Z07VHP0H1G", "PTPG4T3GNZ",
				"BN39YST531", "MKB5X1RCII", "ZBRG2BHTN1", "13SQA832KP", "NBOI2503EU",
				"EEA17YT18O", "KHU2MNV2L8", "O5LG4B51H0", "F7O60N0CXM", "CFUTZWUHTR",
				"HA6HWHWZNT", "CSUGBT257L", "F3T1I0JMF5", "5CR72OKE3J", "IGKGMKCCII",
				"RQBFOIK3F8", "EPVTD0BQM6", "MZQY5ZRKQR", "CQPQJNXWZ1", "QPQ5Y5EOYO",
				"2UKACC4EAG", "I0JU1M6QJ4", "RVD2GGEDS8", "YIVDUGBMHO", "77N64TPD6P",
				"I9XLFAJN8G", "JNB72RJIOR", "7UHT662OSZ", "JKV8H5TD0P", "FEOX2RM2LF",
				"ESAW4B23DF", "8IA9M3EMMD", "UN086477J7", "08IORS5PBV", "301VEVQUPX"
		};
		// Arrays.asList is backed by the array, so shuffling the list reorders barItemString itself
		List<String>barItemsList = Arrays.asList(barItemString);
		// Uses the default random source, so the order differs between calls and is not
		// reproducible.
		Collections.shuffle(barItemsList);

		return barItemString;
	}
	
	
}
