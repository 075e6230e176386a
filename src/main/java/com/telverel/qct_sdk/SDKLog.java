/*
 * Writes tagged messages to Android logcat and, once init has run, appends them with a timestamp
 * to a log file under the app's external files directory. init must come first for file output. It
 * sets the directory, deletes files over the size limit, picks one file per week of the year, and
 * then deletes all but the two most recently modified log files. Every public level method goes
 * through log, which picks the logcat call and then passes the same text to writeLogtoFile. Before
 * init, isInit keeps messages out of the file, so they reach logcat only.
 */
package com.telverel.qct_sdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SDKLog {

    /**
     * Gates file output in log; init sets it only after logFile has been chosen, because
     * writeLogtoFile appends to logFile.
     */
    private static boolean isInit = false;//日志是否已初始化

    private static String TAG = "SDKLog";
    /**
     * Master switch: when it is false, log does nothing, neither logcat nor file.
     */
    private static Boolean MYLOG_SWITCH = true;//日志总开关
    /**
     * Copied from MYLOG_SWITCH when the class loads, and not linked to it afterwards.
     */
    private static Boolean MYLOG_WRITE_TO_FILE = MYLOG_SWITCH;//日志写入文件开关
    /**
     * With 'v', every level reaches its own logcat call; with another setting, levels that it does
     * not enable fall through to Log.v in log.
     */
    private static char MYLOG_TYPE = 'v';//输出日志类型，w代表只输出告警信息等，v代表输出所有信息
    /**
     * delOldLog keeps this many log files, counted newest first by modification time.
     */
    private static int LOG_FILE_NUM = 2;//保留的日志文件数量
    private static String logDirPath = null;
    private static File logFile = null;
    private static String LOG_FILE_NAME_PREFIX = "QCT_log";
    /**
     * 1 * 1024^3 = 1,073,741,824 bytes, which still fits in an int; delMaxLog deletes any log file
     * longer than this.
     */
    private static int LOG_FILE_MAX_SIZE = 1 * 1024 * 1024 * 1024;//日志文件大小上限，1G
    /**
     * Shared formatter, used only inside the synchronized writeLogtoFile, so no two threads use it
     * at once.
     */
    private static SimpleDateFormat logTimefmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 初始化日志目录，并移除超期和过大的日志文件
     *
     * @param cxt 上下文
     */
    public static void init(Context cxt) {
        Calendar c = Calendar.getInstance();
        logDirPath = cxt.getExternalFilesDir(null) + "/log";
        // Oversized files are removed before this week's file is opened. The result is logged only
        // after isInit is set, so that it also lands in the file.
        String delMsg = delMaxLog(logDirPath);
        // Week number from the device calendar, e.g. 7 gives the name QCT_log7.txt below; the same
        // week number in another year maps to the same name.
        int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        String weekMsg = "当前日志存放位置：";

        File file = new File(logDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 每年的每一周使用一个日志文件
        logFile = new File(file.toString(), LOG_FILE_NAME_PREFIX + weekOfYear + ".txt");
        // An existing file for this week is kept and appended to. A failed creation is only
        // reported straight to logcat, because file output is not ready yet.
        if (!logFile.exists()) {
            try {
                boolean tempLogFileFlag = logFile.createNewFile();
                Log.d(TAG, "日志文件" + logFile.getAbsolutePath() + "不存在，新创建日志文件" + (tempLogFileFlag ? "成功" : "失败"));
            } catch (Exception e) {
                Log.d(TAG, "创建日志" + logFile.getAbsolutePath() + "文件出错：" + e.getMessage());
            }
        }
        isInit = true;
        // delMsg stays empty when no file was over the limit, and then nothing is logged.
        if (!delMsg.isEmpty()) {
            i(TAG, "[过大日志删除记录]" + delMsg);
        }
        weekMsg += logFile.getAbsolutePath();
        d(TAG, weekMsg);

        // Runs last, after this week's file has been created or written, so that file is normally
        // among the newest and survives the pruning.
        delOldLog(logDirPath);
    }

    //w告警信息，e错误信息，d开发信息，i常规信息，v详尽信息
    /**
     * w代表告警信息
     */
    public static void w(String tag, Object msg) {
        // The Object overloads format msg with toString, so a null msg throws NullPointerException
        // here instead of being logged.
        log(tag, msg.toString(), 'w');
    }

    /**
     * e代表错误信息
     */
    public static void e(String tag, Object msg) {
        log(tag, msg.toString(), 'e');
    }

    /**
     * d代表开发信息
     */
    public static void d(String tag, Object msg) {
        log(tag, msg.toString(), 'd');
    }

    /**
     * i代表普通信息
     */
    public static void i(String tag, Object msg) {
        log(tag, msg.toString(), 'i');
    }

    /**
     * v代表所有信息
     */
    public static void v(String tag, Object msg) {
        log(tag, msg.toString(), 'v');
    }

    /**
     * w代表告警信息
     */
    public static void w(String tag, String msg) {
        log(tag, msg, 'w');
    }

    /**
     * e代表错误信息
     */
    public static void e(String tag, String msg) {
        log(tag, msg, 'e');
    }

    /**
     * d代表开发信息
     */
    public static void d(String tag, String msg) {
        log(tag, msg, 'd');
    }

    /**
     * i代表普通信息
     */
    public static void i(String tag, String msg) {
        log(tag, msg, 'i');
    }

    /**
     * v代表所有信息(Verbose)
     */
    public static void v(String tag, String msg) {
        log(tag, msg, 'v');
    }

    /**
     * 根据tag, msg和等级，输出日志
     *
     * @param tag 标签
     * @param msg 日志内容
     * @param level 日志等级
     */
    private static void log(String tag, String msg, char level) {
        // Errors and warnings get a bracketed prefix on the tag, and that prefix also goes into
        // the file line.
        if (MYLOG_SWITCH) {
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                // 输出错误信息
                tag = "[错误]" + tag;
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                tag = "[警告]" + tag;
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            // The file line carries the level letter passed in, even when logcat output went
            // through Log.v.
            if (MYLOG_WRITE_TO_FILE && isInit) {
                writeLogtoFile(String.valueOf(level), tag, msg);
            }
        }
    }


    /**
     * 打开日志文件并写入日志
     */
    private static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
        // Each line has the form time/level/tag/text, with the time formatted by logTimefmt down
        // to the second.
        Date nowtime = new Date();
        String needWriteTime = logTimefmt.format(nowtime);
        String needWriteMessage = needWriteTime + "/" + mylogtype + "/" + tag + "/" + text;
        // The file is opened in append mode and closed for every message, so each line is flushed
        // on return; synchronized keeps lines from different threads whole.
        try (FileWriter fileWriter = new FileWriter(logFile, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
             BufferedWriter bufWriter = new BufferedWriter(fileWriter)) {
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
        } catch (IOException e) {
            // A failed write is only printed to standard error, and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * 删除超过限制大小的日志文件
     *
     * @param dirPath 具体路径
     * @return 返回已经删除的日志说明
     */
    private static String delMaxLog(String dirPath) {
        String delMsg = "";
        // Also picks up matching files in subfolders; if the folder does not exist yet, the list
        // is empty and nothing is deleted.
        List<File> myLogFiles = getLogFileSort(dirPath);
        for (int i = 0; i < myLogFiles.size(); i++) {
            if (myLogFiles.get(i).length() > LOG_FILE_MAX_SIZE) {
                String fileName = myLogFiles.get(i).getName();
                boolean removeFileFlag = myLogFiles.get(i).delete();
                if (removeFileFlag) {
                    // Each deletion attempt adds one line to the returned text, whether or not
                    // delete succeeded.
                    delMsg = delMsg + "日志文件" + fileName + "大小超过" + LOG_FILE_MAX_SIZE + "，已经被删除" + "\n";
                } else {
                    delMsg = delMsg + "日志文件" + fileName + "大小超过" + LOG_FILE_MAX_SIZE + "，但删除失败！" + "\n";
                }
            }
        }
        return delMsg;
    }

    /**
     * 删除老的日志文件
     *
     * @param dirPath 日志文件所在文件夹路径
     */
    private static void delOldLog(String dirPath) {
        List<File> myLogFiles = getLogFileSort(dirPath);
        // The list is sorted newest first, so indexes below LOG_FILE_NUM are kept; e.g. with four
        // files, indexes 0 and 1 stay and 2 and 3 are deleted.
        if (myLogFiles.size() <= LOG_FILE_NUM) {
            d(TAG, "当前日志文件数量为" + myLogFiles.size() + "，未超过" + LOG_FILE_NUM + "个，不需删除");
        } else {
            for (int i = 0; i < myLogFiles.size(); i++) {
                if (i < LOG_FILE_NUM) {
                    i(TAG, "日志文件" + myLogFiles.get(i).getName() + "未过期，可以保留");
                } else {
                    i(TAG, "日志文件" + myLogFiles.get(i).getName() + "已经过期，将予以删除");
                    if (myLogFiles.get(i).exists()) {
                        myLogFiles.get(i).delete();
                    } else {
                        d(TAG, "日志文件" + myLogFiles.get(i).getName() + "不存在，无法执行删除操作");
                    }
                }
            }
        }
    }


    /**
     * 将日志文件按照修改时间从新到旧排列
     */
    private static List<File> getLogFileSort(String dirPath) {
        List<File> result = new ArrayList<File>();
        result = getLogFiles(dirPath, result);
        if (result != null && result.size() > 0) {
            // Sorts in place, newest first: the comparator returns 1 when the first file is older,
            // which moves that file back.
            Collections.sort(result, new Comparator<File>() {
                @Override
                public int compare(File file, File newFile) {
                    if (file.lastModified() < newFile.lastModified()) {
                        return 1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        return result;
    }

    /**
     * 获得指定路径的所有QCT相关的日志文件
     */
    private static List<File> getLogFiles(String dirPath, List<File> logFiles) {
        File file = new File(dirPath);
        // A missing path or a plain file leaves the list unchanged; listFiles returns null on an
        // I/O error, and that case also returns early.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                d(TAG, "获取日志文件列表失败（null）");
                return logFiles;
            }
            for (File file2 : files) {
                if (file2.isDirectory()) {
                    // The recursive call adds to the same list, so its return value is not needed.
                    getLogFiles(file2.getAbsolutePath(), logFiles);
                } else if (file2.getName().contains(LOG_FILE_NAME_PREFIX)) {
                    logFiles.add(file2);
                }
            }
        }
        return logFiles;
    }
}
