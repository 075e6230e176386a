/*
 * Keeps one process-wide status per SDK interface in static fields, and every field starts as
 * UNDO. An interface code from 0x01 to 0x11 picks the field. set stores a status into it, and get
 * reads it back, so a value written by one caller is seen by every later get until the next set.
 * getName and getStatusDescription turn a code or a status into readable text, and they fall back
 * to fixed strings for unknown values.
 */
package com.telverel.qct_sdk;

public class QCTStatus {
    /**
     * 接口执行结果
     */
    public final static int FAIL = 1;
    /**
     * The status values are all distinct, including the plug values and UNDO and NO_ITEM below,
     * and getStatusDescription needs that for its switch to compile.
     */
    public final static int SUCCESS = 0;
    public final static int RUNNING = 2;

    /**
     * As its description text says, these belong only in the EventPlug slot; other interfaces use
     * the result codes above.
     */
    public final static int PLUG_IN = 3;
    public final static int PLUG_OUT = 4;

    /**
     * NO_ITEM is what get returns for an unknown interface code; UNDO is the start value of every
     * slot and means not yet run.
     */
    public final static int NO_ITEM = -2;
    public final static int UNDO = -1;

    /**
     * 接口编号表
     */
    public final static int DevAuth = 0x01;
    public final static int Init = 0x02;
    public final static int GetPlatformAddr = 0x03;
    public final static int PlatformAuth = 0x04;
    public final static int InitSession = 0x05;
    public final static int ExportSession = 0x06;
    public final static int Crypt = 0x07;
    public final static int DestroySession = 0x08;
    public final static int Execute = 0x09;
    public final static int InitGroupSessionId = 0x0A;
    public final static int InitGroupSession = 0x0B;
    public final static int Release = 0x0C;
    public final static int ChangePin = 0x0D;
    public final static int UnblockPin = 0x0E;
    public final static int CheckStoreKey = 0x0F;
    public final static int EventPlug = 0x10;
    public final static int UpdateGroupMembers = 0x11;
    /**
     * Equals the highest code, UpdateGroupMembers, and because codes run without gaps from 0x01 to
     * 0x11 it is also the number of interfaces, 17.
     */
    public final static int INTERFACE_COUNT = 0x11;

    /**
     * One slot per interface code, shared by the whole process through static storage.
     */
    private static int
    statusDevAuth = UNDO,
    statusInit = UNDO,
    statusGetPlatformAddr = UNDO,
    statusPlatformAuth = UNDO,
    statusInitSession = UNDO,
    statusExportSession = UNDO,
    statusCrypt = UNDO,
    statusDestroySession = UNDO,
    statusExecute = UNDO,
    statusInitGroupSessionId = UNDO,
    statusInitGroupSession = UNDO,
    statusRelease = UNDO,
    statusChangePin = UNDO,
    statusUnblockPin = UNDO,
    statusCheckStoreKey = UNDO,
    statusEventPlug = UNDO,
    statusUpdateGroupMembers = UNDO;

    /**
     * Maps an interface code to its slot. For example, get(Crypt), code 0x07, returns statusCrypt,
     * which is UNDO (-1) until something sets it.
     */
    protected static int get(int iface){
        switch(iface){
            case DevAuth: return statusDevAuth;
            case Init: return statusInit;
            case GetPlatformAddr: return statusGetPlatformAddr;
            case PlatformAuth: return statusPlatformAuth;
            case InitSession: return statusInitSession;
            case ExportSession: return statusExportSession;
            case Crypt: return statusCrypt;
            case DestroySession: return statusDestroySession;
            case Execute: return statusExecute;
            case InitGroupSessionId: return statusInitGroupSessionId;
            case InitGroupSession: return statusInitGroupSession;
            case Release: return statusRelease;
            case ChangePin: return statusChangePin;
            case UnblockPin: return statusUnblockPin;
            case CheckStoreKey: return statusCheckStoreKey;
            case EventPlug: return statusEventPlug;
            case UpdateGroupMembers: return statusUpdateGroupMembers;
            // Any code outside 0x01 to 0x11, such as 0 or 0x12, has no slot and gives NO_ITEM
            // (-2).
            default: return NO_ITEM;
        }
    }

    /**
     * Stores param without checking that it is one of the status values; an unknown interface code
     * matches no case, and the call then changes nothing.
     */
    protected static void set(int iface, int param){
        switch(iface){
            case DevAuth: statusDevAuth = param;break;
            case Init: statusInit = param;break;
            case GetPlatformAddr: statusGetPlatformAddr = param;break;
            case PlatformAuth: statusPlatformAuth = param;break;
            case InitSession: statusInitSession = param;break;
            case ExportSession: statusExportSession = param;break;
            case Crypt: statusCrypt = param;break;
            case DestroySession: statusDestroySession = param;break;
            case Execute: statusExecute = param;break;
            case InitGroupSessionId: statusInitGroupSessionId = param;break;
            case InitGroupSession: statusInitGroupSession = param;break;
            case Release: statusRelease = param;break;
            case ChangePin: statusChangePin = param;break;
            case UnblockPin: statusUnblockPin = param;break;
            case CheckStoreKey: statusCheckStoreKey = param;break;
            case EventPlug: statusEventPlug = param;break;
            case UpdateGroupMembers: statusUpdateGroupMembers = param;break;
        }
    }

    /**
     * Builds a Chinese label with the number appended, e.g. RUNNING gives 正在执行(2); any unlisted
     * value gets the default label, still with its number.
     */
    public static String getStatusDescription(int status){
        switch(status){
            case FAIL: return "执行失败(" + status + ")";
            case SUCCESS: return "执行成功(" + status + ")";
            case RUNNING: return "正在执行(" + status + ")";
            case PLUG_IN: return "插卡（只针对【插拔事件】状态项）(" + status + ")";
            case PLUG_OUT: return "拔卡（只针对【插拔事件】状态项）(" + status + ")";
            case UNDO: return "尚未执行(" + status + ")";
            case NO_ITEM: return "没有此项对应的状态(" + status + ")";
            default: return "没有这个状态类型(" + status + ")";
        }
    }

    /**
     * Returns the public method name for an interface code, or a fixed message when the code is
     * unknown.
     */
    public static String getName(int iface){
        switch(iface){
            case DevAuth: return "QCT_DevAuth";
            case Init: return "QCT_Init";
            case GetPlatformAddr: return "QCT_GetPlatformAddr";
            case PlatformAuth: return "QCT_PlatformAuth";
            case InitSession:return "QCT_InitSession";
            case ExportSession: return "QCT_ExportSession";
            // Encryption and decryption share the Crypt slot, so one name covers both.
            case Crypt: return "QCT_EN/DECrypt";
            case DestroySession: return "QCT_DestroySession";
            case Execute: return "QCT_Execute";
            case InitGroupSessionId: return "QCT_InitGroupSessionId";
            case InitGroupSession: return "QCT_InitGroupSession";
            case Release: return "QCT_Release";
            case ChangePin: return "QCT_ChangePin";
            case UnblockPin: return "QCT_UnblockPin";
            case CheckStoreKey: return "QCT_CheckStoreKey";
            // EventPlug names the callback ISDKCallback.QCT_onEvent_Plug rather than a method on
            // ISDK.
            case EventPlug: return "QCT_onEvent_Plug";
            case UpdateGroupMembers: return "QCT_UpdateGroupMembers";
            default: return "没有这个QCT_XXX接口";
        }
    }
}
