/*
 * Parses and compares yyyy-MM-dd HH:mm strings, counts calendar days between dates and names
 * weekdays; AlarmScheduler relies on isNotBeforeNow and daysBetween. Each method builds its own
 * SimpleDateFormat, and a parse failure is printed and turned into a fallback value rather than
 * thrown.
 */
package app.schedule.alarm

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {

    /**
     * 获取星期几
     */
    fun getWeekdayName(year: Int, month: Int, day: Int): String? {
        var weekday: String? = null
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // 将字符串转换为日期
        try {
            // Month is one-based here; unpadded numbers such as 3 for 03 still parse.
            calendar.time = sdf.parse("$year-$month-$day")
            // DAY_OF_WEEK runs Sunday 1 to Saturday 7, so a parsed date always maps to a name;
            // only a parse failure returns the empty string.
            weekday = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                1 -> "周日"
                2 -> "周一"
                3 -> "周二"
                4 -> "周三"
                5 -> "周四"
                6 -> "周五"
                7 -> "周六"
                else -> null
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        return weekday
    }


    /**
     * 判断输入时间是否不早于现在时间
     */
    fun isNotBeforeNow(dateTime: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // Now is formatted and reparsed so both sides drop seconds; an input in the current minute
        // counts as not before now.
        val nowDate = sdf.format(Calendar.getInstance().time)
        try {
            // Unparseable input yields false, which AlarmScheduler treats as already passed.
            return sdf.parse(dateTime).time >= sdf.parse(nowDate).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 判断第一个时间是否在第二个时间之前
     */
    fun isBefore(first: String, second: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            // Unparseable input falls through to false, so false does not mean first is at or after
            // second.
            return sdf.parse(first).time < sdf.parse(second).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * 判断第一个时间是否不晚于第二个时间
     */
    fun isNotAfter(first: String, second: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            // Equal minutes give true; unparseable input gives false.
            return sdf.parse(first).time <= sdf.parse(second).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 判断输入时间是否不晚于现在时间
     */
    fun isNotAfterNow(dateTime: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val nowDate = sdf.format(Calendar.getInstance().time)
        try {

            // Same minute-truncated comparison as isNotBeforeNow, so the current minute also
            // counts as not after now.
            return sdf.parse(dateTime).time <= sdf.parse(nowDate).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Ignores time of day: adds 365 or 366 for each whole year from year1 up to year2, then the
     * day-of-year difference.
     */
    fun daysBetween(date1: Date?, date2: Date?): Int {
        //实例化2个Calendar，setTime的目的在于用Date来初始化
        val calendar1 = Calendar.getInstance()
        calendar1.time = date1

        val calendar2 = Calendar.getInstance()
        calendar2.time = date2

        //calendar_x.get(DAY_OF_YEAR)是为了得到具体哪一天，他才不管你是几月几日呢
        //也就是说，他不认识年，月，分，秒这样的日期，他只认天数
        val day1 = calendar1.get(Calendar.DAY_OF_YEAR)
        val day2 = calendar2.get(Calendar.DAY_OF_YEAR)

        //calendar_x.get(YEAR)是为了得到是哪一年
        val year1 = calendar1.get(Calendar.YEAR)
        val year2 = calendar2.get(Calendar.YEAR)

        //得到当前的年
        var year: Int


        var days: Int
        if (year1 != year2)//不同年
        {
            days = 0
            //循环每一年
            year = year1
            while (year < year2) {
                //如果是闰年
                //如果year能够被4整除，而且不能被100整除
                //或者能够被400整除
                days += if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    366 //那么days就加366
                } else//如果不是闰年，days加上365
                {
                    365
                }
                year += 1
            }
            //减去开始是这一年的第day1天，剩下还有多少天
            //加上结束是这一年的第day2天，剩下还有多少天
            //这样他们都在同一个标准（就是同一年）上了
            return days + (day2 - day1)
        } else//同年
        {
            println("判断day2 - day1 : " + (day2 - day1))
            // Negative when date2 comes earlier in the same year.
            return day2 - day1
        }
    }


    /**
     * Input has minute resolution; if it cannot be parsed, calendar keeps the current time and the
     * seconds are not added.
     */
    fun addSeconds(dateTime: String, seconds: Int): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendar = Calendar.getInstance()
        try {
            calendar.time = sdf.parse(dateTime)
            calendar.add(Calendar.SECOND, seconds)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return calendar.time
    }


}
