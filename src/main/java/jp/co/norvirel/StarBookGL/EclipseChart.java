/*
 * Parses eclipse timetable lines into entries and renders one set of phase times as a text panel
 * bitmap. load turns each input line into an EclipseEntry and keeps only those that parsed, and
 * configure sets the language and text size. render then draws a location row, five phase rows and
 * possibly one moonrise or moonset row into a new bitmap. render reads times[0] to times[4] as
 * phase times and times[5] as a moon event, and any of them may be null. The last bitmap returned
 * is kept in cachedBitmap and recycled on the next render call, so callers must stop using it
 * after that.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EclipseChart {
	
	/**
	 * The row index is the language field (0 Japanese, 1 English). Columns 0 to 4 name the phases
	 * drawn by render; columns 5 and 6 name the inserted moonrise and moonset rows.
	 */
	public String labels[][]={
			{"月食始まり","皆既食始まり","最大食","皆既食終わり","月食終わり","月の出","月の入"},	// 日本語
			{"Penumbral Eclipse Begins","Total Eclipse Begins","Greatest Eclipse","Total Eclipse Ends","Penumbral Eclipse Ends","Moonrise","Moonset"},// 英語
	};
	
	public int language = 0;
	public float textSize= 20f;
	public float scale = 1.0f;
	
	public boolean tablet;
	
	/**
	 * Owned by this object: render recycles it before making the next bitmap.
	 */
	public Bitmap cachedBitmap = null;
	
	public ArrayList<EclipseEntry> entries;
	
	public EclipseChart() {
		super();
		entries = new ArrayList<EclipseChart.EclipseEntry>();
	}
	
	/**
	 * Returns the number of entries kept. n equals entries.size() at the end of each iteration, so
	 * an invalid entry is the one just appended at index n. Removing it keeps the valid entries in
	 * input order. An empty array clears the list and returns 0.
	 */
	public int load(String lines[]) {
		entries.clear();
		int n=0;
		for (int i = 0; i < lines.length; ++i) {
			entries.add(new EclipseEntry(lines[i]));
			if (entries.get(n).valid) {
				++n;
			} else {
				entries.remove(n);
			}
		}
		return n;
	}
	
	/**
	 * Returns null when n is past the end; a negative n goes to entries.get, which throws
	 * IndexOutOfBoundsException.
	 */
	public EclipseEntry getEntry(int n){
		if (n<entries.size()) {
			return entries.get(n);
		} else {
			return null;
		}
	}
	
	/**
	 * times needs at least six slots, and location is dereferenced, so it must not be null.
	 */
	public Bitmap render(Calendar[] times, boolean desc, boolean japanese, String location) {
		
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
		}
		
		int missed = 0;
		// An hour after 12 makes times[5] a moonrise (missed = 1); an hour from 0 to 12 makes it a
		// moonset (missed = 2). With no moon event, missed stays 0 and no moon row or moon
		// brackets appear.
		if (times[5] != null) {
			missed = times[5].get(Calendar.HOUR_OF_DAY) > 12 ? 1 : 2;
		}
		
		Paint p = new Paint();
		p.setTextSize(textSize);

		// The time column starts after the first label's width plus a colon and five spaces, and
		// every row uses this offset. The reserved time width includes parentheses unless there is
		// no moon event and japanese is true.
		float timefieldBase = p.measureText(labels[language][0] + ":     ");
		float timefieldWidth = p.measureText(missed<=0 && japanese ? "23:55" : "(23:55)");
		int imageWidth = (int) ((int) (timefieldBase + timefieldWidth) + 20.0f);
		
		Paint.FontMetrics fm = p.getFontMetrics();
		// Height of one text line: descent plus the ascent's magnitude. Rows are linespace + 10
		// apart, and the image holds seven rows plus 5 pixels (location, five phases, at most one
		// moon row). With linespace 24 the image is 5 + 34 × 7 = 243 pixels high.
		int linespace = (int) (fm.descent + Math.abs(fm.ascent));
		
		float lineheight = linespace + 2;
		float rowDiff = linespace + 10;
		
		int imageHeight = 5+(int)(rowDiff*7);

		Bitmap result = Bitmap.createBitmap(imageWidth,imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		
		// The background is half-transparent in both modes: dark red with dark red text when desc
		// is set, blue with white text otherwise.
		if (desc) {
			result.eraseColor(Color.argb(128, 30, 0, 0));
			p.setColor(Color.rgb(100, 0, 0));
		} else {
			result.eraseColor(Color.argb(128, 30, 90, 130));
			p.setColor(Color.WHITE);
		}
		p.setAntiAlias(true);
		
		float timepos = lineheight;
		
		boolean showMoon = missed>0;
		
		// An empty location prints as ---.
		canvas.drawText((language==0 ? "観測地: " : "Location: ") + (location.equals("") ? "---" : location), 10.0f, timepos, p);
		
		timepos += rowDiff;
		
		for (int i = 0; i < 5; ++i) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
			if (times[i] != null) {
				String stime = df.format(times[i].getTime());
				
				if (missed>0) {
					// True when the moon event is at or after this phase time.
					boolean greater = times[5].compareTo(times[i]) >= 0;
					
					// Moonrise case: phases up to the moonrise are bracketed, and at the first
					// phase after it the moonrise row is drawn, with the phase on the next row.
					// Example: moonrise 18:10 with phases 17:50 and 18:30 gives (17:50), the
					// moonrise row at 18:10, then 18:30. If every phase is before the moonrise, no
					// moonrise row is drawn.
					if (missed == 1) {
						if (greater) {
							// 月の出より前の時刻は括弧付けるだけ
							stime = "(" + stime + ")";
						} else if (showMoon) {
							// 月の出の行を挿入
							String modTime = df.format(times[5].getTime());
							canvas.drawText(labels[language][5]+": ",10.0f,timepos,p);
							canvas.drawText(modTime,10.0f + timefieldBase,timepos,p);
							showMoon = false;
							timepos += rowDiff;
						}
					} else if (missed == 2) {
						// Moonset case: phases strictly after the moonset are bracketed, and the
						// moonset row is drawn once, just before the first of them; phases before
						// the moonset print plainly.
						if(!greater) {
							// 沈んだ後だったら括弧付けるだけ
							stime = "(" + stime + ")";
							if (showMoon) {
								// 沈んだ後用の月の入
								String modTime = df.format(times[5].getTime());
								canvas.drawText(labels[language][6]+": ",10.0f,timepos,p);
								canvas.drawText(modTime,10.0f + timefieldBase,timepos,p);
								showMoon = false;
								timepos += rowDiff;
							}
						}
					}
				}
				// Outside Japanese mode every time gets one more pair of parentheses, so a time
				// already bracketed above shows two pairs.
				if (!japanese) {
					stime = "(" + stime + ")";
				}
				canvas.drawText(labels[language][i]+": ",10.0f,timepos,p);
				canvas.drawText(stime,10.0f + timefieldBase,timepos,p);
				
			} else {
				// A missing phase time still takes its row, printed as ---, so later rows keep
				// their positions.
				canvas.drawText(labels[language][i]+": ",10.0f,timepos,p);
				canvas.drawText("---" ,10.0f + timefieldBase,timepos,p);
			}
			timepos += rowDiff;
		}
		
		cachedBitmap = result;
		
		return result;
	}
	
	/**
	 * language follows desc, not japanese, and desc selects English. Text size is 20 on tablets or
	 * 16 otherwise, times scale, and 70% of that when desc is set. For example, a phone at scale
	 * 1.5 gets 24, or 16.8 with desc.
	 */
	public void configure(boolean desc, boolean japanese, boolean tablet, float scale) {
		this.tablet = tablet;
		language = desc ? 1 : 0;
		this.scale = scale;
		
		float size = (tablet ? 20.0f : 16.0f)*scale;
		textSize = size;
		if (desc) {
			textSize = size * 0.7f;
		}
	}

	
	/**
	 * One parsed timetable line; valid stays false unless one of the two formats parsed
	 * completely.
	 */
	public class EclipseEntry {
		
		public boolean valid = false;
		
		public String[] notes = new String[2];
		
		public Calendar[] times = new Calendar[5];
		
		/**
		 * For 4-field lines, the single given time; for 8-field lines, 10 minutes before the first
		 * phase time.
		 */
		public Calendar reference;
		
		public EclipseEntry(String line){
			
			
			
			// There are two formats. A 4-field line is date, time, note, note. An 8-field line is
			// date, five phase times, note, note, with "-----" meaning no time; the first time,
			// which the reference is taken from, must be given.
			String[] sp = line.split(",",0);
			
			if (sp.length == 4) {
				try{
					// 540分（9時間）戻す
					String[] d = sp[0].split("/",0);
					String[] tm = sp[1].split(":",0);
					if (d.length == 3 && tm.length == 2) {
						// Calendar months are zero-based, hence d[1] − 1. set leaves seconds and
						// milliseconds at the values taken when getInstance was called.
						// Subtracting 540 minutes rolls the date back when needed, so 05:30
						// becomes 20:30 of the previous day.
						Calendar c = Calendar.getInstance();
						c.set(Integer.parseInt(d[0]),Integer.parseInt(d[1])-1,Integer.parseInt(d[2]),Integer.parseInt(tm[0]),Integer.parseInt(tm[1]));
						c.add(Calendar.MINUTE, -540);
						reference = c;
						// Each note is indented by two spaces.
						notes[0] = "  "+sp[2];
						notes[1] = "  "+sp[3];
						valid = true;
					}
				}catch(Exception e){
					// A non-numeric field makes parseInt throw NumberFormatException, which ends
					// up here; a wrong number of date or time parts leaves valid false without any
					// exception.
					valid = false;
				}
				
			} else if (sp.length == 8) {
				// Starts true and is cleared by any field that is neither an H:M time nor an
				// allowed -----.
				valid = true;
				try{
					for (int i = 0; i < 5; ++i) {
						// 540分（9時間）戻す
						String[] d = sp[0].split("/",0);
						String[] tm = sp[i+1].split(":",0);
						if (d.length == 3 && tm.length == 2) {
							Calendar c = Calendar.getInstance();
							c.set(Integer.parseInt(d[0]),Integer.parseInt(d[1])-1,Integer.parseInt(d[2]),Integer.parseInt(tm[0]),Integer.parseInt(tm[1]));
							c.add(Calendar.MINUTE, -540);
							times[i] = c;
						} else if(d.length == 3 && sp[i+1].equals("-----") && i > 0) {
							times[i] = null;
						}else{
							valid = false;
							break;
						}
					}
				}catch(Exception e){
					valid = false;
				}
				if (valid) {
					// 参照時間は最初の時刻の10分前
					reference = (Calendar) times[0].clone();
					reference.add(Calendar.MINUTE, -10);
					
					notes[0]="  "+sp[6];
					notes[1]="  "+sp[7];
				}
			}
			
		}
	}
}
