/*
 * Converts a GMT date and time into milliseconds since the epoch using one shared Calendar, which
 * is why the method is synchronized.
 */
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

class MyCalendar{
	static final Calendar CALENDAR=Calendar.getInstance(TimeZone.getTimeZone("GMT"),Locale.US);

	static{
		// Milliseconds are cleared once here; the six-field set() below never changes them, so
		// every result is a whole second.
		CALENDAR.set(Calendar.MILLISECOND,0);}

	static synchronized long getLongUTCTime(int year,int month,int monthDay,int hours,int minutes,int seconds){
		// Month is zero-based, as Calendar expects, so January is 0.
		CALENDAR.set(year,month,monthDay,hours,minutes,seconds);
		return CALENDAR.getTime().getTime();}}
