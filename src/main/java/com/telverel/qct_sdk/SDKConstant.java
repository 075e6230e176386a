/*
 * Gathers the SDK's fixed values: limits, provider and role ids, cryptographic parameters, the
 * byte layout of the key-fill file and the config file, storage key names, and four families of
 * result codes. Result codes move in one direction. Card codes (DEV) are only turned into text.
 * Server codes (CSP) and C-library codes (CSDK) are first folded by their own toAppResult methods
 * into the negative APP codes, and APP.getMessage turns those into the text shown to callers.
 * Class initialization reads SDKImpl_unis.isv1_0 once, and that single read determines every
 * key-fill offset from KEK_PUBKEY_X_POS onward.
 */
package com.telverel.qct_sdk;

/**
 * Holds only static members and has no state of its own. Each nested table is a public static
 * final class, so callers write qualified names such as SDKConstant.APP.RESULT_OK or
 * SDKConstant.CSDK.toAppResult(code).
 */
public final class SDKConstant {
    //定义相关的静态变量
    public static final String SDK_VERSION = "2.0.1";

    /**
     * Two separate group-size limits. This one is the per-update figure of 20, and
     * MAX_GROUP_MEMBER_COUNT is the overall figure of 100. APP.RESULT_MEMBER_COUNT_EXCEED and
     * CSDK.RET_GROUP_MEMBERS_OVER_LIMIT are the codes that carry a member-count overflow.
     */
    public static final int MAX_UPDATE_GROUP_MEMBER_COUNT = 20;
    public static final int MAX_GROUP_MEMBER_COUNT = 100;

    //超级SIM卡头部标识
    public static final String DEV_PREFIX = "SIM";

    public static final String STORE_NAME = "QCT_SDK";

    /**
     * Provider ids run from 1 to 7 with no gaps, and none of them is 0, so 0 never names a
     * provider among these constants. A new provider would take 8 unless an existing id is reused.
     */
    public static final int PROVIDER_TIANYU = 1;
    public static final int PROVIDER_XINDAJIEAN = 2;
    public static final int PROVIDER_YAXIN = 3;
    public static final int PROVIDER_FTCX = 4;
    public static final int PROVIDER_CHINACORE = 5;
    public static final int PROVIDER_QUANTUMSOFT = 6;
    public static final int PROVIDER_CHINACORE_LARGE = 7;


    /**
     * Role ids 1 and 2. A role error from the server arrives as CSP.RET_ROLE_ILLEGAL (406), and
     * from the C library as CSDK.RET_ROLE_ILLEGAL. Both end as APP.RESULT_ROLE_ILLEGAL (-36).
     */
    public static final int ROLE_CALLER = 1;
    public static final int ROLE_CALLEE = 2;


    /**
     * Stored as a string of 32 hexadecimal characters, whereas CRYPT_IV_OUT_SIM just below is
     * stored as a raw byte array. The two IV constants have different types, so each user needs
     * the conversion that matches the one it reads.
     */
    public static final String CRYPT_IV_IN_SIM = "F38A62DA4CC151FA55FA6916E5B3A578";
    /**
     * final fixes only the array reference, not its contents. The 16 elements are one shared array
     * for every reader, so no code may write into it, or every later use in the process would see
     * the changed bytes.
     */
    public static final byte[] CRYPT_IV_OUT_SIM = new byte[]{0x38, 0x37, 0x36, 0x35, 0x34, 0x33, 0x32, 0x31, 0x38, 0x37, 0x36, 0x35, 0x34, 0x33, 0x32, 0x31};

    /**
     * A plain integer with no check attached in this file. APP.RESULT_ANDROID_VERSION_DISSATISFY
     * (-52) is the code whose message reports an unmet Android SDK version.
     */
    public static final int ANDROID_SDK_VERSION = 19;



    //kek文件内容的起始标记
    public static final long KEK_START_TAG_POS = 0;
    /**
     * Each field offset below equals the previous offset plus the previous length, so changing one
     * length shifts every later field. Up to KEK_PLAIN_HASH_POS these are compile-time constants,
     * so javac copies their values into the classes that use them, and those classes must be
     * recompiled after an edit.
     */
    public static final long KEK_START_TAG_LEN = 4;
    /**
     * A 4-byte int, which matches KEK_START_TAG_LEN. It is the value expected in bytes 0 to 3 of
     * the file, at KEK_START_TAG_POS.
     */
    public static final int KEK_FILE_HEADER = 0x11223344;

    //版本
    public static final long KEK_VERSION_POS = KEK_START_TAG_POS + KEK_START_TAG_LEN;
    /**
     * The version field starts at 0 + 4 = 4 and fills bytes 4 to 7.
     */
    public static final long KEK_VERSION_LEN = 4;

    //kek密码次数的容量
    public static final long KEK_CAPACITY_POS = KEK_VERSION_POS + KEK_VERSION_LEN;
    /**
     * The capacity field starts at 4 + 4 = 8 and fills bytes 8 to 11.
     */
    public static final long KEK_CAPACITY_LEN = 4;

    //kek密文的哈希
    public static final long KEK_CIPHER_HASH_POS = KEK_CAPACITY_POS + KEK_CAPACITY_LEN;
    /**
     * The ciphertext hash starts at 8 + 4 = 12 and fills 32 bytes, 12 to 43.
     */
    public static final long KEK_CIPHER_HASH_LEN = 32;

    //kek明文的哈希
    public static final long KEK_PLAIN_HASH_POS = KEK_CIPHER_HASH_POS + KEK_CIPHER_HASH_LEN;
    /**
     * The plaintext hash starts at 12 + 32 = 44 and fills bytes 44 to 75. The offset right after
     * it is 76.
     */
    public static final long KEK_PLAIN_HASH_LEN = 32;

    /**
     * Not final, so it is a runtime static rather than a compile-time constant, and Java assigns
     * it in textual order. It must stay above the static block and KEK_PUBKEY_X_POS; if it were
     * moved below them, the subtraction would read its default value of 0. The 68 equals
     * KEK_CAPACITY_LEN + KEK_CIPHER_HASH_LEN + KEK_PLAIN_HASH_LEN (4 + 32 + 32).
     */
    private static int KEK_POS_ADJUST = 68;


    static{
        //先初始化SDKImpl_unis，再读取其isv1_0标志
        SDKImpl_unis.getInstance();
    }

    //协商的呼叫认证公钥的X（超级SIM卡为1.0版本时，所有POS前移KEK_POS_ADJUST字节）
    public static final long KEK_PUBKEY_X_POS = KEK_PLAIN_HASH_POS + KEK_PLAIN_HASH_LEN - (SDKImpl_unis.isv1_0 ? KEK_POS_ADJUST : 0);
    /**
     * KEK_PUBKEY_X_POS above is 44 + 32 = 76 normally, or 76 - 68 = 8 when isv1_0 is true, which
     * is the offset KEK_CAPACITY_POS also names. Because it depends on a runtime flag, it and
     * every offset after it are computed once during class initialization and never change. Static
     * initializers run top to bottom, so the static block before it has already run. During that
     * block's getInstance() call, any SDKConstant field assigned further down would still read as
     * 0.
     */
    public static final long KEK_PUBKEY_X_LEN = 64;

    //协商的呼叫认证公钥的Y
    public static final long KEK_PUBKEY_Y_POS = KEK_PUBKEY_X_POS + KEK_PUBKEY_X_LEN;
    /**
     * KEK_PUBKEY_Y_POS is X + 64, which gives 140 normally or 72 with the 1.0 adjustment. The Y
     * coordinate also fills 64 bytes.
     */
    public static final long KEK_PUBKEY_Y_LEN = 64;

    //协商的呼叫认证公钥的哈希
    public static final long KEK_KA_HASH_POS = KEK_PUBKEY_Y_POS + KEK_PUBKEY_Y_LEN;
    /**
     * KEK_KA_HASH_POS is Y + 64, which gives 204 normally or 136 when adjusted. The hash fills 32
     * bytes.
     */
    public static final long KEK_KA_HASH_LEN = 32;

    //协商的呼叫认证密钥密文的长度
    public static final long KEK_KA_CIPHER_LEN_POS = KEK_KA_HASH_POS + KEK_KA_HASH_LEN;
    /**
     * KEK_KA_CIPHER_LEN_POS is the hash offset + 32, which gives 236 or 168. It begins a 4-byte
     * length field.
     */
    public static final long KEK_KA_CIPHER_LEN_LEN = 4;

    //协商的呼叫认证密钥密文
    public static final long KEK_KA_CIPHER_POS = KEK_KA_CIPHER_LEN_POS + KEK_KA_CIPHER_LEN_LEN;
    /**
     * KEK_KA_CIPHER_POS is the length-field offset + 4, which gives 240 or 172, and the ciphertext
     * fills 32 bytes. KEK_K1_POS, declared next without a length, is therefore 272 normally or 204
     * under the 1.0 adjustment. KEK_SINGLE_LENGTH is a separate int of 16.
     */
    public static final long KEK_KA_CIPHER_LEN = 32;

    //协商的加密密钥K1
    public static final long KEK_K1_POS = KEK_KA_CIPHER_POS + KEK_KA_CIPHER_LEN;

    //所有的N个单密钥密文，每个为16B
    public static final int KEK_SINGLE_LENGTH = 16; //单个密钥长度

    public static final String PIN_USER = "12345678";
    public static final String DEV_AUTH_KEY = "31323334353637383132333435363738";
    public static final String INIT_SESSION_IV = "00000000000000000000000000000000";
    public static final String AUTH_MAC_IV = "00000000000000000000000000000000";
    public static final String SESSION_KEY_CONTAINER = "QuantumContainer";
    public static final String KEK_APPLICATION = "QuantumApp";

    /**
     * 秘密平台端文件相关
     */
    public static final String CSP_CERT = "csp.crt";
    public static final String KEK_FILE = "fillkey.bin";
    /**
     * The name of a file whose byte layout is given by the CONFIG_ offsets just below.
     */
    public static final String CONFIG_FILE = "config";


    /**
     * The config layout starts with the server address at bytes 0 to 63. The ICCID follows at
     * CONFIG_ICCID_POS = 0 + 64 = 64 and, being 20 bytes long, ends at byte 83, so the two fields
     * together fill 84 bytes. All four values are compile-time constants.
     */
    public static final long CONFIG_CSP_ADDR_POS = 0;
    public static final long CONFIG_CSP_ADDR_LEN = 64;
    public static final long CONFIG_ICCID_POS = CONFIG_CSP_ADDR_POS + CONFIG_CSP_ADDR_LEN;
    public static final long CONFIG_ICCID_LEN = 20;


    /**
     * 用于公共存储的key
     */
    //秘密平台服务器的地址
    public static final String KEYNAME_CSP_ADDR = "csp_addr";
    //上次的待湖次数
    public static final String KEYNAME_REMAINDER = "key_remainder";


    /**
     * Private, but CSP.toAppResult, CSDK.toAppResult and ALG.getAlgFromString all pass it to
     * SDKLog.e. Java lets nested classes use the enclosing class's private members.
     */
    private static final String TAG = "SkfConstant";

    /**
     * 超级SIM卡返回代码
     */
    public static final class DEV{
        /**
         * SAR_OK is 0, and the error codes form one consecutive block from 0x0A000001 to
         * 0x0A000032. Each step is +1, so a new code placed after the last one would be
         * 0x0A000033.
         */
        public static final int SAR_OK = 0;
        public static final int SAR_FAIL = 0x0A000001;
        public static final int SAR_UNKNOWNERR = 0x0A000002;
        public static final int SAR_NOTSUPPORTYETERR = 0x0A000003;
        public static final int SAR_FILEERR = 0x0A000004;
        public static final int SAR_INVALIDHANDLEERR = 0x0A000005;
        public static final int SAR_INVALIDPARAMERR = 0x0A000006;
        public static final int SAR_READFILEERR = 0x0A000007;
        public static final int SAR_WRITEFILEERR = 0x0A000008;
        public static final int SAR_NAMELENERR = 0x0A000009;
        public static final int SAR_KEYUSAGEERR = 0x0A00000A;
        public static final int SAR_MODULUSLENERR = 0x0A00000B;
        public static final int SAR_NOTINITIALIZEERR = 0x0A00000C;
        public static final int SAR_OBJERR = 0x0A00000D;
        public static final int SAR_MEMORYERR = 0x0A00000E;
        public static final int SAR_TIMEOUTERR = 0x0A00000F;
        public static final int SAR_INDATALENERR = 0x0A000010;
        public static final int SAR_INDATAERR = 0x0A000011;
        public static final int SAR_GENRANDERR = 0x0A000012;
        public static final int SAR_HASHOBJERR = 0x0A000013;
        public static final int SAR_HASHERR = 0x0A000014;
        public static final int SAR_GENRSAKEYERR = 0x0A000015;
        public static final int SAR_RSAMODULUSLENERR = 0x0A000016;
        public static final int SAR_CSPIMPRTPUBKEYERR = 0x0A000017;
        public static final int SAR_RSAENCERR = 0x0A000018;
        public static final int SAR_RSADECERR = 0x0A000019;
        public static final int SAR_HASHNOTEQUALERR = 0x0A00001A;
        public static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;
        public static final int SAR_CERTNOTFOUNTERR = 0x0A00001C;
        public static final int SAR_NOTEXPORTERR = 0x0A00001D;
        public static final int SAR_DECRYPTPADERR = 0x0A00001E;
        public static final int SAR_MACLENERR = 0x0A00001F;
        public static final int SAR_BUFFER_TOO_SMALL = 0x0A000020;
        public static final int SAR_KEYINFOTYPEERR = 0x0A000021;
        public static final int SAR_NOT_EVENTERR = 0x0A000022;
        public static final int SAR_DEVICE_REMOVED = 0x0A000023;
        public static final int SAR_PIN_INCORRECT = 0x0A000024;
        public static final int SAR_PIN_LOCKED = 0x0A000025;
        public static final int SAR_PIN_INVALID = 0x0A000026;
        public static final int SAR_PIN_LEN_RANGE = 0x0A000027;
        public static final int SAR_USER_ALREADY_LOGGED_IN = 0x0A000028;
        public static final int SAR_USER_PIN_NOT_INITIALIZED = 0x0A000029;
        public static final int SAR_USER_TYPE_INVALID = 0x0A00002A;
        public static final int SAR_APPLICATION_NAME_INVALID = 0x0A00002B;
        public static final int SAR_APPLICATION_EXISTS = 0x0A00002C;
        public static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;
        public static final int SAR_APPLICATION_NOT_EXISTS = 0x0A00002E;
        public static final int SAR_FILE_ALREADY_EXIST = 0x0A00002F;
        public static final int SAR_NO_ROOM = 0x0A000030;
        public static final int SAR_FILE_NOT_EXIST = 0x0A000031;
        public static final int SAR_REACH_MAX_CONTAINER_COUNT = 0x0A000032;
        /**
         * Evaluates to 0x0A000032 - 0 + 1, which is 167772211, because the whole span from SAR_OK
         * to the last code is counted. The codes actually declared are 0 plus the 50 values of the
         * block, 51 in all.
         */
        public static final int SAR_RESULT_CODE_COUNT = SAR_REACH_MAX_CONTAINER_COUNT - SAR_OK + 1;

        /**
         * Looks up a fixed Chinese phrase for a card result code through the switch. Any code not
         * listed, including codes from CSDK or APP, takes the default phrase. The result always
         * carries the "SIM卡返回(" prefix, so it is never just the bare phrase.
         */
        public static String getResultMsg(int code){
            String msg;
            switch (code){
                case SAR_OK:
                    msg = "成功";
                    break;
                case SAR_FAIL:
                    msg = "失败";
                    break;
                case SAR_UNKNOWNERR:
                    msg = "异常错误";
                    break;
                case SAR_NOTSUPPORTYETERR:
                    msg = "不支持的服务";
                    break;
                case SAR_FILEERR:
                    msg = "文件操作错误";
                    break;
                case SAR_INVALIDHANDLEERR:
                    msg = "无效的句柄";
                    break;
                case SAR_INVALIDPARAMERR:
                    msg = "无效的参数";
                    break;
                case SAR_READFILEERR:
                    msg = "读文件错误";
                    break;
                case SAR_WRITEFILEERR:
                    msg = "写文件错误";
                    break;
                case SAR_NAMELENERR:
                    msg = "名称长度错误";
                    break;
                case SAR_KEYUSAGEERR:
                    msg = "密钥用途错误";
                    break;
                case SAR_MODULUSLENERR:
                    msg = "模的长度错误";
                    break;
                case SAR_NOTINITIALIZEERR:
                    msg = "未初始化";
                    break;
                case SAR_OBJERR:
                    msg = "对象错误";
                    break;
                case SAR_MEMORYERR:
                    msg = "内存错误";
                    break;
                case SAR_TIMEOUTERR:
                    msg = "超时";
                    break;
                case SAR_INDATALENERR:
                    msg = "输入数据长度错误";
                    break;
                case SAR_INDATAERR:
                    msg = "输入数据错误";
                    break;
                case SAR_GENRANDERR:
                    msg = "生成随机数错误";
                    break;
                case SAR_HASHOBJERR:
                    msg = "HASH对象错误";
                    break;
                case SAR_HASHERR:
                    msg = "HASH运算错误";
                    break;
                case SAR_GENRSAKEYERR:
                    msg = "产生RAS密钥错误";
                    break;
                case SAR_RSAMODULUSLENERR:
                    msg = "RSA密钥模长错误";
                    break;
                case SAR_CSPIMPRTPUBKEYERR:
                    msg = "CSP服务导入公钥错误";
                    break;
                case SAR_RSAENCERR:
                    msg = "RSA加密错误";
                    break;
                case SAR_RSADECERR:
                    msg = "RSA解密错误";
                    break;
                case SAR_HASHNOTEQUALERR:
                    msg = "HASH值不相等";
                    break;
                case SAR_KEYNOTFOUNTERR:
                    msg = "密钥未发现";
                    break;
                case SAR_CERTNOTFOUNTERR:
                    msg = "证书未发现";
                    break;
                case SAR_NOTEXPORTERR:
                    msg = "对象未导出";
                    break;
                case SAR_DECRYPTPADERR:
                    msg = "解密时做补丁错误";
                    break;
                case SAR_MACLENERR:
                    msg = "MAC长度错误";
                    break;
                case SAR_BUFFER_TOO_SMALL:
                    msg = "缓冲区不足";
                    break;
                case SAR_KEYINFOTYPEERR:
                    msg = "密钥类型错误";
                    break;
                case SAR_NOT_EVENTERR:
                    msg = "无事件错误";
                    break;
                case SAR_DEVICE_REMOVED:
                    msg = "设备已经移除";
                    break;
                case SAR_PIN_INCORRECT:
                    msg = "PIN不正确";
                    break;
                case SAR_PIN_LOCKED:
                    msg = "PIN被锁死";
                    break;
                case SAR_PIN_INVALID:
                    msg = "PIN无效";
                    break;
                case SAR_PIN_LEN_RANGE:
                    msg = "PIN长度错误";
                    break;
                case SAR_USER_ALREADY_LOGGED_IN:
                    msg = "用户已经登录";
                    break;
                case SAR_USER_PIN_NOT_INITIALIZED:
                    msg = "没有初始化用户口令";
                    break;
                case SAR_USER_TYPE_INVALID:
                    msg = "PIN类型错误";
                    break;
                case SAR_APPLICATION_NAME_INVALID:
                    msg = "应用名称无效";
                    break;
                case SAR_APPLICATION_EXISTS:
                    msg = "应用已经存在";
                    break;
                case SAR_USER_NOT_LOGGED_IN:
                    msg = "用户没有登录";
                    break;
                case SAR_APPLICATION_NOT_EXISTS:
                    msg = "应用不存在";
                    break;
                case SAR_FILE_ALREADY_EXIST:
                    msg = "文件已经存在";
                    break;
                case SAR_NO_ROOM:
                    msg = "空间不足";
                    break;
                case SAR_FILE_NOT_EXIST:
                    msg = "文件不存在";
                    break;
                case SAR_REACH_MAX_CONTAINER_COUNT:
                    msg = "已达到最大可管理容器数";
                    break;
                default:
                    msg = "没有相应的错误码";
                    break;
            }
            // String concatenation prints the int in decimal, not hex. For example,
            // SAR_PIN_INCORRECT (0x0A000024) yields "SIM卡返回(167772196)：PIN不正确", and an unknown
            // code 5 yields "SIM卡返回(5)：没有相应的错误码".
            return "SIM卡返回(" + code + ")：" + msg;
        }
    }

    /**
     * Codes returned by the key server. They are positive three-digit values, with 200 meaning
     * success, so they never overlap the negative APP codes or the hex-based DEV and CSDK codes.
     */
    public static final class CSP{
        public final static int RET_OK = 200;
        public final static int RET_UNKNOWN_ERROR = 799;
        public final static int RET_TOKEN_EXCEPTION = 403;
        public final static int RET_TOKEN_OVERTIME = 430;
        public final static int RET_TOKEN_SIG_ILLEGAL = 431;
        public final static int RET_TOKEN_CLAIM_DIFF = 432;
        public final static int RET_TOKEN_ALG_MISMATCH = 433;

        public final static int RET_AUTH_KEY_NOT_ENOUGH = 412;
        public final static int RET_CHARGE_INFO_NOT_EXSIT = 410;
        public final static int RET_ECM_ILLEGAL = 411;
        public final static int RET_MOBILE_ILLEGAL = 413;
        public final static int RET_GET_MAC_FAIL = 414;

        /**
         * The two card-state codes. toAppResult maps 998 to APP.RESULT_HALT_CARD (-5) and 997 to
         * APP.RESULT_DESTROY_CARD_FINISH (-6), so a destroyed card is reported as finished
         * destruction rather than as a failure.
         */
        public final static int RET_HALT_CARD = 998;
        public final static int RET_DESTROY_CARD = 997;
        public final static int RET_ROLE_ILLEGAL = 406;

        public final static int RET_SESSION_KEY_SEARCH_FAIL = 504;
        public final static int RET_MOBILE_SESSION_KEY_NOT_ENOUGH = 505;
        public final static int RET_PAIR_SESSION_KEY_APPLY_FAIL = 506;
        public final static int RET_PAIR_SESSION_KEY_APPLY_OVERTIME = 507;
        public final static int RET_SINGLE_SESSION_KEY_NOT_EXIST = 508;
        public final static int RET_GET_SIGNLE_SESSION_KEY_FAIL = 509;

        public final static int RET_CSP_AUTH_1_RESPONSE_FAIL = 510;


        public final static int RET_CALLEE_KEY_NOT_EXIST = 601;
        public final static int RET_CALLEE_INFO_ILLEGAL = 602;
        public final static int RET_CALLEE_KEY_ILLEGAL = 603;


        /**
         * 将从秘钥平台服务端返回的code转换成APP能直接使用的code
         * 主要用于返回码转换
         */
        public static int toAppResult(int code){
            // Every branch below, including the default, assigns result again, so this first value
            // never reaches the return unchanged. It only gives the variable a definite value for
            // the compiler.
            int result = APP.RESULT_UNKNOWN_ERROR;
            // Several server codes share one APP code, so the mapping cannot be reversed. Each of
            // the 25 constants in CSP has its own case, so only a code outside that list reaches
            // the default.
            switch (code){
                case RET_OK:
                    result = APP.RESULT_OK;
                    break;
                case RET_TOKEN_EXCEPTION:
                    result = APP.RESULT_TOKEN_EXCEPTION;
                    break;
                // Both shortage codes become APP.RESULT_KEK_EXHAUST. For example, 505 maps to -18.
                // This path never produces APP.RESULT_CSP_KEY_NOT_ENOUGH (-75); only
                // CSDK.toAppResult maps to that.
                case RET_AUTH_KEY_NOT_ENOUGH:
                case RET_MOBILE_SESSION_KEY_NOT_ENOUGH:
                    result = APP.RESULT_KEK_EXHAUST;
                    break;
                // Three failures to obtain a single or paired session key (509, 506, 508) all map
                // to APP.RESULT_GET_SESSION_KEY_FAIL (-11). The timeout case 507 is kept apart and
                // maps to -42.
                case RET_GET_SIGNLE_SESSION_KEY_FAIL:
                case RET_PAIR_SESSION_KEY_APPLY_FAIL:
                case RET_SINGLE_SESSION_KEY_NOT_EXIST:
                    result = APP.RESULT_GET_SESSION_KEY_FAIL;
                    break;
                case RET_CALLEE_KEY_NOT_EXIST:
                    result = APP.RESULT_SESSION_KEY_NON_EXIST;
                    break;
                case RET_CALLEE_INFO_ILLEGAL:
                    result = APP.RESULT_APPLY_SESSION_KEY_INFO_ILLEGAL;
                    break;
                case RET_CALLEE_KEY_ILLEGAL:
                    result = APP.RESULT_CSP_SESSION_KEY_ILLEGAL;
                    break;
                case RET_SESSION_KEY_SEARCH_FAIL:
                    result = APP.RESULT_CSP_SESSION_KEY_SEARCH_FAIL;
                    break;
                case RET_PAIR_SESSION_KEY_APPLY_OVERTIME:
                    result = APP.RESULT_GET_SESSION_KEY_OVERTIME;
                    break;
                case RET_TOKEN_OVERTIME:
                    result = APP.RESULT_TOKEN_OVERTIME;
                    break;
                case RET_TOKEN_SIG_ILLEGAL:
                    result = APP.RESULT_TOKEN_SIG_ILLEGAL;
                    break;
                case RET_TOKEN_CLAIM_DIFF:
                    result = APP.RESULT_TOKEN_CLAIM_DIFF;
                    break;
                case RET_TOKEN_ALG_MISMATCH:
                    result = APP.RESULT_TOKEN_ALG_MISMATCH;
                    break;
                case RET_CHARGE_INFO_NOT_EXSIT:
                    result = APP.RESULT_CHARGE_INFO_NOT_EXIST;
                    break;
                case RET_ECM_ILLEGAL:
                    result = APP.RESULT_ECM_ILLEGAL;
                    break;
                case RET_MOBILE_ILLEGAL:
                    result = APP.RESULT_MOBILE_ILLEGAL;
                    break;
                case RET_GET_MAC_FAIL:
                    result = APP.RESULT_CSP_MAC_FAIL;
                    break;
                case RET_ROLE_ILLEGAL:
                    result = APP.RESULT_ROLE_ILLEGAL;
                    break;
                // 799 maps explicitly to the same -999 that the default gives, but unlike the
                // default it does not write a log line.
                case RET_UNKNOWN_ERROR:
                    result = APP.RESULT_UNKNOWN_ERROR;
                    break;
                case RET_CSP_AUTH_1_RESPONSE_FAIL:
                    result = APP.RESULT_GET_CSP_AUTH_1_RESPONSE_FAIL;
                    break;
                case RET_HALT_CARD:
                    result = APP.RESULT_HALT_CARD;
                    break;
                case RET_DESTROY_CARD:
                    result = APP.RESULT_DESTROY_CARD_FINISH;
                    break;
                // Logs the unmatched code in decimal through SDKLog.e under TAG, then reports
                // -999. For example, a server reply of 500, which no constant here uses, logs that
                // code and returns APP.RESULT_UNKNOWN_ERROR.
                default:
                    SDKLog.e(TAG, "密服平台返回的代码“" + code + "”无法找到对应的APP返回代码！");
                    result = APP.RESULT_UNKNOWN_ERROR;
                    break;
            }
            return result;
        }
    }

    /**
     * 超级SIM卡密钥充注状态
     */
    public static final class FILLING_STATUS {
        /**
         * The statuses are single-digit strings, so they must be compared with equals() rather
         * than ==, because == compares object references. Their numeric order is not their stage
         * order: FILL_ERR is "4" and USER is "5", both after FILLING at "3".
         */
        public static final String FILL_ERR = "4";
        public static final String FILLING = "3";//密钥充注完毕
        public static final String INITIALLED = "2";//设备初始化完毕，即个人化阶段完毕，所有容器已经产生密钥对，并且也导入了公钥证书，但是没有充注密钥
        public static final String INITIALIZING = "1";//设备初始化中，即个人化中，所有应用和容器已建立，但是尚未产生密钥对
        public static final String FACTORY = "0";//SIM卡刚出厂
        public static final String USER = "5";//密钥已分发给用户
    }

    /**
     * SDK返回代码含义定义
     */
    public static final class APP{
        /**
         * RESULT_OK is the only value that is not negative. Each RESULT_ constant is paired by
         * name with a MSG_ string that getMessage returns. The negative codes use every value from
         * -1 to -75 exactly once, declared out of numeric order, plus -997, -998 and -999 for the
         * catch-all cases, so a new code would take -76.
         */
        public static final int RESULT_OK = 0;
        public static final String MSG_OK = "成功";

        public static final int RESULT_ANDROID_VERSION_DISSATISFY = -52;
        public static final String MSG_ANDROID_VERSION_DISSATISFY = "Android SDK版本不满足要求";

        public static final int RESULT_SDK_NOT_INIT = -51;
        public static final String MSG_SDK_NOT_INIT = "SDK尚未初始化";

        public static final int RESULT_ECM_ILLEGAL = -38;
        public static final String MSG_ECM_ILLEGAL = "交换密码机非法";

        public static final int RESULT_MOBILE_ILLEGAL = -39;
        public static final String MSG_MOBILE_ILLEGAL = "/终端设备非法";

        public static final int RESULT_CSP_MAC_FAIL = -40;
        public static final String MSG_CSP_MAC_FAIL = "密服平台计算MAC失败";

        public static final int RESULT_CSP_SESSION_KEY_SEARCH_FAIL = -41;
        public static final String MSG_CSP_SESSION_KEY_SEARCH_FAIL = "密服平台端主叫/被叫密钥查找失败";

        public static final int RESULT_CSP_SESSION_KEY_ILLEGAL = -44;
        public static final String MSG_CSP_SESSION_KEY_ILLEGAL = "密服平台返回信息：申请的密钥非法";

        public static final int RESULT_CSP_KEY_NOT_ENOUGH = -75;
        public static final String MSG_CSP_KEY_NOT_ENOUGH = "网络端密钥不足";

        public static final int RESULT_CSP_MAC_NEQ = -2;
        public static final String MSG_CSP_MAC_NEQ = "密服平台返回的入网MAC与本地计算出的不相符";

        public static final int RESULT_GET_CSP_RESPONSE_FAIL = -74;
        public static final String MSG_GET_CSP_RESPONSE_FAIL = "接收密服平台响应失败（不区分是哪个QCT_XXX接口的响应失败）";

        public static final int RESULT_LOCAL_MAC_FAIL = -29;
        public static final String MSG_LOCAL_MAC_FAIL = "本地计算MAC失败";

        /**
         * The three catch-all codes sit far from the -1 to -75 range. Both toAppResult methods
         * fall back to -999 for unmatched input, and CSDK.toAppResult also sends four of its codes
         * to -997 and two to -998.
         */
        public static final int RESULT_OTHER_CSP_ERROR = -997;
        public static final String MSG_OTHER_CSP_ERROR = "密服平台返回的其他错误";

        public static final int RESULT_SDK_INNER_ERROR = -998;
        public static final String MSG_SDK_INNER_ERROR = "SDK内部错误";

        public static final int RESULT_UNKNOWN_ERROR = -999;
        public static final String MSG_UNKNOWN_ERROR = "未知错误";

        public static final int RESULT_NET_ERROR = -1;
        public static final String MSG_NET_ERROR = "超时或没有网络连接";

        public static final int RESULT_CONNECT_DEV_FAIL = -3;
        public static final String MSG_CONNECT_DEV_FAIL = "连接超级SIM卡失败";

        public static final int RESULT_GET_DEVINFO_FAIL = -4;
        public static final String MSG_GET_DEVINFO_FAIL = "获取超级SIM卡信息失败";

        public static final int RESULT_HALT_CARD = -5;
        public static final String MSG_HALT_CARD = "已经停机";

        public static final int RESULT_DESTROY_CARD_FINISH = -6;
        public static final String MSG_DESTROY_CARD_FINISH = "销卡完成";

        public static final int RESULT_DESTROY_CARD_FAIL = -7;
        public static final String MSG_DESTROY_CARD_FAIL = "销卡失败";

        public static final int RESULT_GET_CSP_AUTH_1_RESPONSE_FAIL = -8;
        public static final String MSG_GET_CSP_AUTH_1_RESPONSE_FAIL = "获取密服平台入网第一帧响应失败";

        public static final int RESULT_GET_CSP_AUTH_2_RESPONSE_FAIL = -9;
        public static final String MSG_GET_CSP_AUTH_2_RESPONSE_FAIL = "获取密服平台入网第二帧响应失败";

        public static final int RESULT_GET_CSP_INIT_SESSION_KEY_RESPONSE_FAIL = -10;
        public static final String MSG_GET_CSP_INIT_SESSION_KEY_RESPONSE_FAIL = "获取会话密钥帧响应失败";

        public static final int RESULT_GET_SESSION_KEY_FAIL = -11;
        public static final String MSG_GET_SESSION_KEY_FAIL = "获取会话密钥失败";

        public static final int RESULT_DECRYPT_SESSION_KEY_FAIL = -12;
        public static final String MSG_DECRYPT_SESSION_KEY_FAIL = "解密会话密钥失败";

        public static final int RESULT_SESSION_HANDLER_INVALID = -13;
        public static final String MSG_SESSION_HANDLER_INVALID = "会话密钥句柄无效";

        public static final int RESULT_SESSION_KEY_NON_EXIST = -14;
        public static final String MSG_SESSION_KEY_NON_EXIST = "会话密钥不存在";

        public static final int RESULT_SESSION_KEY_INVALID = -15;
        public static final String MSG_SESSION_KEY_INVALID = "无效的会话密钥";

        public static final int RESULT_CRYPT_FUNC_ERROR = -16;
        public static final String MSG_CRYPT_FUNC_ERROR = "加解密功能出现异常";

        public static final int RESULT_NO_SUCH_ALG = -17;
        public static final String MSG_NO_SUCH_ALG = "不支持的加解密算法";

        public static final int RESULT_KEK_EXHAUST = -18;
        public static final String MSG_KEK_EXHAUST = "充注密钥用尽";

        public static final int RESULT_JSON_PACK_ERROR = -19;
        public static final String MSG_JSON_PACK_ERROR = "JSON数据组装错误";

        public static final int RESULT_JSON_ANALYSE_ERROR = -20;
        public static final String MSG_JSON_ANALYSE_ERROR = "JSON数据解析错误";

        public static final int RESULT_CLOSE_HANDLE_FAIL = -21;
        public static final String MSG_CLOSE_HANDLE_FAIL = "关闭句柄失败";

        public static final int RESULT_INVALID_CIPHER_TEXT = -22;
        public static final String MSG_INVALID_CIPHER_TEXT = "无效的密文";

        public static final int RESULT_LAST_CIPHER_BLOCK_INCOMPLETE = -23;
        public static final String MSG_LAST_CIPHER_BLOCK_INCOMPLETE = "解密时最后一个密文块不完整";

        public static final int RESULT_TOKEN_EXCEPTION = -24;
        public static final String MSG_TOKEN_EXCEPTION = "校验异常或者card_id不一致";

        public static final int RESULT_TOKEN_OVERTIME = -25;
        public static final String MSG_TOKEN_OVERTIME = "token已经过期";

        public static final int RESULT_GEN_RANDOM_ERROR = -26;
        public static final String MSG_GEN_RANDOM_ERROR = "卡生成随机数失败";

        public static final int RESULT_GET_KEK_HANDLER_FAIL = -27;
        public static final String MSG_GET_KEK_HANDLER_FAIL = "获取充注密钥句柄失败";

        public static final int RESULT_GET_CSP_ADDR_FAIL = -28;
        public static final String MSG_GET_CSP_ADDR_FAIL = "获取密服平台地址失败";

        public static final int RESULT_GET_CSP_EXECUTE_RESPONSE_FAIL = -30;
        public static final String MSG_GET_CSP_EXECUTE_RESPONSE_FAIL = "获取密服平台自定义命令响应失败";

        public static final int RESULT_PARAM_ILLEGAL = -31;
        public static final String MSG_PARAM_ILLEGAL = "传入的参数不合法";

        public static final int RESULT_OPERATION_FORBID = -53;
        public static final String MSG_OPERATION_FORBID = "操作在当前配置下被禁止";

        public static final int RESULT_NOT_SUPPORT_OPENMOBILEAPI = -32;
        public static final String MSG_NOT_SUPPORT_OPENMOBILEAPI = "手机不支持OpenMobileAPI";

        public static final int RESULT_NFC_DISABLE = -33;
        public static final String MSG_NFC_DISABLE = "NFC不可用";

        public static final int RESULT_ENUM_DEVICES_FAIL = -34;
        public static final String MSG_ENUM_DEVICES_FAIL = "遍历SIM卡列表失败";

        public static final int RESULT_NOT_FOUND_DEVICE = -35;
        public static final String MSG_NOT_FOUND_DEVICE = "没有找到SIM卡（SIM卡列表为空或不包含可用SIM设备）";

        public static final int RESULT_ROLE_ILLEGAL = -36;
        public static final String MSG_ROLE_ILLEGAL = "请求主被叫角色非法";

        public static final int RESULT_CHARGE_INFO_NOT_EXIST = -37;
        public static final String MSG_CHARGE_INFO_NOT_EXIST = "安全介质对应的充注信息不存在";

        public static final int RESULT_GET_SESSION_KEY_OVERTIME = -42;
        public static final String MSG_GET_SESSION_KEY_OVERTIME = "获取会话密钥超时";

        public static final int RESULT_APPLY_SESSION_KEY_INFO_ILLEGAL = -43;
        public static final String MSG_APPLY_SESSION_KEY_INFO_ILLEGAL = "申请会话密钥的信息非法";

        public static final int RESULT_DEV_NOT_CONNECTED = -45;
        public static final String MSG_DEV_NOT_CONNECTED = "SIM卡未处于连接状态";

        public static final int RESULT_DESTROY_SESSION_KEY_FAIL = -46;
        public static final String MSG_DESTROY_SESSION_KEY_FAIL = "销毁会话密钥失败";

        public static final int RESULT_GET_CSP_INIT_GROUP_SESSION_ID_RESPONSE_FAIL = -47;
        public static final String MSG_GET_CSP_INIT_GROUP_SESSION_ID_RESPONSE_FAIL = "获取组密钥ID帧响应失败";

        public static final int RESULT_GET_CSP_INIT_GROUP_SESSION_RESPONSE_FAIL = -48;
        public static final String MSG_GET_CSP_INIT_GROUP_SESSION_RESPONSE_FAIL = "获取组密钥帧响应失败";

        public static final int RESULT_GET_GROUP_SESSION_ID_FAIL = -49;
        public static final String MSG_GET_GROUP_SESSION_ID_FAIL = "获取组密钥ID失败";

        public static final int RESULT_GET_GROUP_SESSION_FAIL = -50;
        public static final String MSG_GET_GROUP_SESSION_FAIL = "获取组密钥失败";

        public static final int RESULT_CHANGE_PIN_FAIL = -71;
        public static final String MSG_CHANGE_PIN_FAIL = "修改安全介质PIN码失败";

        public static final int RESULT_OPEN_CONTAINTER_FAIL = -72;
        public static final String MSG_OPEN_CONTAINTER_FAIL = "打开SIM卡内的容器失败";

        public static final int RESULT_VERIFY_PIN_FAIL = -73;
        public static final String MSG_VERIFY_PIN_FAIL = "SIM卡PIN码认证失败";

        public static final int RESULT_INIT_HTTP_CLIENT_FAIL = -55;
        public static final String MSG_INIT_HTTP_CLIENT_FAIL = "初始化HTTP(s)客户端失败";

        public static final int RESULT_OPEN_CSP_CERT_FAIL = -54;
        public static final String MSG_OPEN_CSP_CERT_FAIL = "获取CSP证书出错";

        public static final int RESULT_DEV_TOO_MUCH = -56;
        public static final String MSG_DEV_TOO_MUCH = "设备中的超级SIM卡数量超过允许范围";

        public static final int RESULT_FILLING_STATUS_ERROR = -57;
        public static final String MSG_FILLING_STATUS_ERROR = "SIM卡的密钥充注状态不正确";

        public static final int RESULT_OPEN_APPLICATION_FAIL = -58;
        public static final String MSG_OPEN_APPLICATION_FAIL = "打开SIM卡内的应用失败";

        public static final int RESULT_NFC_SETTING_ERROR = -63;
        public static final String MSG_NFC_SETTING_ERROR = "手机端NFC卡槽选择错误";

        public static final int RESULT_SESSION_KEY_ID_ILLEGAL = -62;
        public static final String MSG_SESSION_KEY_ID_ILLEGAL = "无效的会话密钥ID";

        public static final int RESULT_GROUP_SESSION_ID_ILLEGAL = -67;
        public static final String MSG_GROUP_SESSION_ID_ILLEGAL = "无效的组密钥ID";

        public static final int RESULT_TOKEN_SIG_ILLEGAL = -59;
        public static final String MSG_TOKEN_SIG_ILLEGAL = "token签名非法";

        public static final int RESULT_TOKEN_CLAIM_DIFF = -60;
        public static final String MSG_TOKEN_CLAIM_DIFF = "token声明不一致";

        public static final int RESULT_TOKEN_ALG_MISMATCH = -61;
        public static final String MSG_TOKEN_ALG_MISMATCH = "token算法不匹配";

        public static final int RESULT_KEYLEN_ILLEGAL = -65;
        public static final String MSG_KEYLEN_ILLEGAL = "申请会话密钥长度不合法";

        public static final int RESULT_PEER_NOT_FOUND = -64;
        public static final String MSG_PEER_NOT_FOUND = "呼叫的对端不存在（未入网）";

        public static final int RESULT_NEED_ENUM_DEVICES = -66;
        public static final String MSG_NEED_ENUM_DEVICES = "需要先执行遍历设备操作";

        public static final int RESULT_SET_GROUP_MEMBERS_ERROR = -68;
        public static final String MSG_SET_GROUP_MEMBERS_ERROR = "设置或修改组成员时出错";

        public static final int RESULT_MEMBER_COUNT_EXCEED = -69;
        public static final String MSG_MEMBER_COUNT_EXCEED = "设置或修改组成员数量时超过阈值";

        public static final int RESULT_READ_CARD_FILE_ERROR = -70;
        public static final String MSG_READ_CARD_FILE_ERROR = "读取SIM卡文件失败";


        /**
         * Maps an APP code to its MSG_ constant by direct return from each case. Java rejects
         * duplicate case labels at compile time, so a new RESULT_ constant that reused an existing
         * number would fail to compile once it was added here. A code with no case, such as -76,
         * yields "该返回代码（-76）没有对应的信息提示" with the number embedded.
         */
        public static String getMessage(int result){
            switch (result){
                case RESULT_OK:
                    return MSG_OK;
                case RESULT_CSP_MAC_NEQ:
                    return MSG_CSP_MAC_NEQ;
                case RESULT_NFC_SETTING_ERROR:
                    return MSG_NFC_SETTING_ERROR;
                case RESULT_CONNECT_DEV_FAIL:
                    return MSG_CONNECT_DEV_FAIL;
                case RESULT_NET_ERROR:
                    return MSG_NET_ERROR;
                case RESULT_GET_DEVINFO_FAIL:
                    return MSG_GET_DEVINFO_FAIL;
                case RESULT_HALT_CARD:
                    return MSG_HALT_CARD;
                case RESULT_DESTROY_CARD_FINISH:
                    return MSG_DESTROY_CARD_FINISH;
                case RESULT_GET_CSP_AUTH_1_RESPONSE_FAIL:
                    return MSG_GET_CSP_AUTH_1_RESPONSE_FAIL;
                case RESULT_GET_CSP_AUTH_2_RESPONSE_FAIL:
                    return MSG_GET_CSP_AUTH_2_RESPONSE_FAIL;
                case RESULT_DESTROY_CARD_FAIL:
                    return MSG_DESTROY_CARD_FAIL;
                case RESULT_GET_SESSION_KEY_FAIL:
                    return MSG_GET_SESSION_KEY_FAIL;
                case RESULT_GET_CSP_INIT_SESSION_KEY_RESPONSE_FAIL:
                    return MSG_GET_CSP_INIT_SESSION_KEY_RESPONSE_FAIL;
                case RESULT_DECRYPT_SESSION_KEY_FAIL:
                    return MSG_DECRYPT_SESSION_KEY_FAIL;
                case RESULT_SESSION_HANDLER_INVALID:
                    return MSG_SESSION_HANDLER_INVALID;
                case RESULT_SESSION_KEY_INVALID:
                    return MSG_SESSION_KEY_INVALID;
                case RESULT_NO_SUCH_ALG:
                    return MSG_NO_SUCH_ALG;
                case RESULT_CRYPT_FUNC_ERROR:
                    return MSG_CRYPT_FUNC_ERROR;
                case RESULT_KEK_EXHAUST:
                    return MSG_KEK_EXHAUST;
                case RESULT_JSON_PACK_ERROR:
                    return MSG_JSON_PACK_ERROR;
                case RESULT_JSON_ANALYSE_ERROR:
                    return MSG_JSON_ANALYSE_ERROR;
                case RESULT_SDK_INNER_ERROR:
                    return MSG_SDK_INNER_ERROR;
                case RESULT_INVALID_CIPHER_TEXT:
                    return MSG_INVALID_CIPHER_TEXT;
                case RESULT_LAST_CIPHER_BLOCK_INCOMPLETE:
                    return MSG_LAST_CIPHER_BLOCK_INCOMPLETE;
                case RESULT_TOKEN_EXCEPTION:
                    return MSG_TOKEN_EXCEPTION;
                case RESULT_TOKEN_OVERTIME:
                    return MSG_TOKEN_OVERTIME;
                case RESULT_PARAM_ILLEGAL:
                    return MSG_PARAM_ILLEGAL;
                case RESULT_ENUM_DEVICES_FAIL:
                    return MSG_ENUM_DEVICES_FAIL;
                case RESULT_ROLE_ILLEGAL:
                    return MSG_ROLE_ILLEGAL;
                case RESULT_CHARGE_INFO_NOT_EXIST:
                    return MSG_CHARGE_INFO_NOT_EXIST;
                case RESULT_ECM_ILLEGAL:
                    return MSG_ECM_ILLEGAL;
                case RESULT_MOBILE_ILLEGAL:
                    return MSG_MOBILE_ILLEGAL;
                case RESULT_CSP_MAC_FAIL:
                    return MSG_CSP_MAC_FAIL;
                case RESULT_CSP_SESSION_KEY_SEARCH_FAIL:
                    return MSG_CSP_SESSION_KEY_SEARCH_FAIL;
                case RESULT_DEV_NOT_CONNECTED:
                    return MSG_DEV_NOT_CONNECTED;
                case RESULT_CSP_SESSION_KEY_ILLEGAL:
                    return MSG_CSP_SESSION_KEY_ILLEGAL;
                case RESULT_GET_SESSION_KEY_OVERTIME:
                    return MSG_GET_SESSION_KEY_OVERTIME;
                case RESULT_KEYLEN_ILLEGAL:
                    return MSG_KEYLEN_ILLEGAL;
                case RESULT_APPLY_SESSION_KEY_INFO_ILLEGAL:
                    return MSG_APPLY_SESSION_KEY_INFO_ILLEGAL;
                case RESULT_DESTROY_SESSION_KEY_FAIL:
                    return MSG_DESTROY_SESSION_KEY_FAIL;
                case RESULT_SESSION_KEY_NON_EXIST:
                    return MSG_SESSION_KEY_NON_EXIST;
                case RESULT_INIT_HTTP_CLIENT_FAIL:
                    return MSG_INIT_HTTP_CLIENT_FAIL;
                case RESULT_GET_CSP_INIT_GROUP_SESSION_ID_RESPONSE_FAIL:
                    return MSG_GET_CSP_INIT_GROUP_SESSION_ID_RESPONSE_FAIL;
                case RESULT_GET_CSP_INIT_GROUP_SESSION_RESPONSE_FAIL:
                    return MSG_GET_CSP_INIT_GROUP_SESSION_RESPONSE_FAIL;
                case RESULT_GET_GROUP_SESSION_ID_FAIL:
                    return MSG_GET_GROUP_SESSION_ID_FAIL;
                case RESULT_GET_GROUP_SESSION_FAIL:
                    return MSG_GET_GROUP_SESSION_FAIL;
                case RESULT_GROUP_SESSION_ID_ILLEGAL:
                    return MSG_GROUP_SESSION_ID_ILLEGAL;
                case RESULT_ANDROID_VERSION_DISSATISFY:
                    return MSG_ANDROID_VERSION_DISSATISFY;
                case RESULT_SDK_NOT_INIT:
                    return MSG_SDK_NOT_INIT;
                case RESULT_OPEN_CSP_CERT_FAIL:
                    return MSG_OPEN_CSP_CERT_FAIL;
                case RESULT_OPERATION_FORBID:
                    return MSG_OPERATION_FORBID;
                case RESULT_DEV_TOO_MUCH:
                    return MSG_DEV_TOO_MUCH;
                case RESULT_FILLING_STATUS_ERROR:
                    return MSG_FILLING_STATUS_ERROR;
                case RESULT_OPEN_APPLICATION_FAIL:
                    return MSG_OPEN_APPLICATION_FAIL;
                case RESULT_VERIFY_PIN_FAIL:
                    return MSG_VERIFY_PIN_FAIL;
                case RESULT_OPEN_CONTAINTER_FAIL:
                    return MSG_OPEN_CONTAINTER_FAIL;
                case RESULT_CHANGE_PIN_FAIL:
                    return MSG_CHANGE_PIN_FAIL;
                case RESULT_SESSION_KEY_ID_ILLEGAL:
                    return MSG_SESSION_KEY_ID_ILLEGAL;
                case RESULT_TOKEN_SIG_ILLEGAL:
                    return MSG_TOKEN_SIG_ILLEGAL;
                case RESULT_TOKEN_CLAIM_DIFF:
                    return MSG_TOKEN_CLAIM_DIFF;
                case RESULT_TOKEN_ALG_MISMATCH:
                    return MSG_TOKEN_ALG_MISMATCH;
                case RESULT_PEER_NOT_FOUND:
                    return MSG_PEER_NOT_FOUND;
                case RESULT_CSP_KEY_NOT_ENOUGH:
                    return MSG_CSP_KEY_NOT_ENOUGH;
                case RESULT_NEED_ENUM_DEVICES:
                    return MSG_NEED_ENUM_DEVICES;
                case RESULT_SET_GROUP_MEMBERS_ERROR:
                    return MSG_SET_GROUP_MEMBERS_ERROR;
                case RESULT_MEMBER_COUNT_EXCEED:
                    return MSG_MEMBER_COUNT_EXCEED;
                case RESULT_OTHER_CSP_ERROR:
                    return MSG_OTHER_CSP_ERROR;
                case RESULT_READ_CARD_FILE_ERROR:
                    return MSG_READ_CARD_FILE_ERROR;
                case RESULT_GET_CSP_RESPONSE_FAIL:
                    return MSG_GET_CSP_RESPONSE_FAIL;
                case RESULT_CLOSE_HANDLE_FAIL:
                    return MSG_CLOSE_HANDLE_FAIL;
                case RESULT_GEN_RANDOM_ERROR:
                    return MSG_GEN_RANDOM_ERROR;
                case RESULT_GET_KEK_HANDLER_FAIL:
                    return MSG_GET_KEK_HANDLER_FAIL;
                case RESULT_GET_CSP_ADDR_FAIL:
                    return MSG_GET_CSP_ADDR_FAIL;
                case RESULT_LOCAL_MAC_FAIL:
                    return MSG_LOCAL_MAC_FAIL;
                case RESULT_GET_CSP_EXECUTE_RESPONSE_FAIL:
                    return MSG_GET_CSP_EXECUTE_RESPONSE_FAIL;
                case RESULT_NOT_SUPPORT_OPENMOBILEAPI:
                    return MSG_NOT_SUPPORT_OPENMOBILEAPI;
                case RESULT_NFC_DISABLE:
                    return MSG_NFC_DISABLE;
                case RESULT_NOT_FOUND_DEVICE:
                    return MSG_NOT_FOUND_DEVICE;
                case RESULT_UNKNOWN_ERROR:
                    return MSG_UNKNOWN_ERROR;
                default:
                    return "该返回代码（" + result + "）没有对应的信息提示";
            }
        }

    }

    /**
     * SDK内部返回代码定义（与C版SDK里的保持一致）
     */
    public static final class CSDK{
        /**
         * C-library codes, all in the 0x000A0000 range, so they do not collide with the DEV card
         * codes, which start at 0x0A000000. They are declared out of numeric order, so a new value
         * must be checked against the whole class and not only its neighbours.
         */
        public static final int RET_OK = 0x00000000;
        public static final int RET_AUTH_VERIFY_ERROR = 0x000A0020;
        public static final int RET_AUTH_TOKEN_ERROR = 0x000A0021;
        public static final int RET_APPLY_TOKEN_ERROR = 0x000A0022;
        public static final int RET_GET_SESSION_KEY_FAIL = 0x000A0023;
        public static final int RET_INJECTED_KKEY_NOT_ENOUGH = 0x000A0024;
        public static final int RET_SESSION_KEY_NOT_EXIST = 0x000A0025;
        public static final int RET_DECRYPT_KEY_FAIL = 0x000A0026;
        public static final int RET_KEY_NOT_ENOUGH = 0x000A0027;
        public static final int RET_FIND_KEY_ERROR = 0x000A0028;
        public static final int RET_ECC_ENC_ERROR = 0x000A0029;
        public static final int RET_KEY_LEN_ERROR = 0x000A002A;
        public static final int RET_GROUP_KEY_APPLY_ERROR = 0x000A0030;
        public static final int RET_GROUP_KEY_NOT_EXIST = 0x000A0031;
        public static final int RET_GROUP_ID_NOT_EXIST = 0x000A0032;
        public static final int RET_GROUP_ID_INVALID = 0x000A0033;
        public static final int RET_GROUP_NOT_SUPPORT = 0x000A0034;
        public static final int RET_GROUP_KEY_NO_ACCESS = 0x000A0035;
        public static final int RET_GROUP_MEMBERS_NO_ACCESS = 0x000A0036;
        public static final int RET_GROUP_MEMBERS_UPDATE_ERROR = 0x000A0037;
        public static final int RET_GROUP_MEMBERS_SAVE_ERROR = 0x000A0038;
        public static final int RET_GROUP_MEMBERS_OVER_LIMIT = 0x000A0039;
        public static final int RET_PARAMTER_ERROR = 0x000A0002;
        public static final int RET_NET_ERROR = 0x000A0003;
        public static final int RET_TIMESTAMP_ERROR = 0x000A0004;


        public static final int RET_NOT_INIT = 0x000A0001;


        public static final int RET_INVALID_RESP = 0x000A0013;
        public static final int RET_PARSE_RESP_ERROR = 0x000A0012;
        public static final int RET_RECV_RESP_ERROR = 0x000A0011;
        public static final int RET_SEND_REQ_ERROR = 0x000A0010;
        public static final int RET_INVALID_KEY_ID = 0x000A0014;


        public static final int RET_SPM_ID_ERROR = 0x000A000F;


        public static final int RET_SPM_IMPORT_SESSIONKEY_ERROR = 0x000A000B;
        public static final int RET_SPM_SIGN_ERROR = 0x000A000D;
        public static final int RET_SPM_HASH_ERROR = 0x000A000C;

        public static final int RET_SPM_VERIFY_ERROR = 0x000A0008;
        public static final int RET_SPM_OPEN_CONTAINTER_ERROR = 0x000A0007;
        public static final int RET_SPM_OPEN_APP_ERROR = 0x000A0006;
        public static final int RET_SPM_CONNECT_ERROR = 0x000A0005;


        public static final int RET_SPM_IMPORT_KEYPAIR_ERROR = 0x000A000A;
        public static final int RET_SPM_EXPORT_PUBKEY_ERROR = 0x000A0009;




        /**
         * The 0x000A0E00 block. It holds card-state codes such as too many cards, destroyed,
         * halted and file-read errors, along with server-reported conditions from 0x000A0E08 to
         * 0x000A0E0F.
         */
        public static final int RET_SPM_TOO_MUCH = 0x000A0E00;
        public static final int RET_SPM_DESTROYED = 0x000A0E02;
        public static final int RET_SPM_RANDOM_FAIL = 0x000A0E03;
        public static final int RET_SPM_READ_FILE_ERROR = 0x000A0E04;
        public static final int RET_CIPHER_HEAD_ERROR = 0x000A0E05;



        /**
         * The top three values of the range. RET_MEMORY_ERROR maps to -998 and RET_NOT_SUPPORT to
         * -17, while RET_UNKNOWN_ERROR has no case in toAppResult.
         */
        public static final int RET_MEMORY_ERROR = 0x000AFFFD;
        public static final int RET_NOT_SUPPORT = 0x000AFFFE;
        public static final int RET_UNKNOWN_ERROR = 0x000AFFFF;
        public static final int RET_3RD_PARTY_LIB_LOAD_ERROR = 0x000A0E01;
        public static final int RET_SPM_HALTED = 0x000A0E07;


        public static final int RET_CSP_MAC_FAIL = 0x000A0E0D;
        public static final int RET_CHARGE_INFO_NOT_EXIST = 0x000A0E0A;
        public static final int RET_MOBILE_ILLEGAL = 0x000A0E0C;
        public static final int RET_APPLY_SESSION_KEY_INFO_ILLEGAL = 0x000A0E0F;
        public static final int RET_ECM_ILLEGAL = 0x000A0E0B;
        public static final int RET_OTHER_CSP_ERROR = 0x000A0E0E;
        public static final int RET_SPM_CHANGE_PIN_FAILED = 0x000A1001;
        public static final int RET_PEER_NOT_FOUND = 0x000A0E08;
        public static final int RET_ROLE_ILLEGAL = 0x000A0E09;
        public static final int RET_CHANGE_PIN_FAIL = 0x000A0E06;

        public static final int RET_SPM_GET_DEVINFO_ERROR = 0x000A000E;


        /**
         * Unlike CSP.toAppResult, the default branch here leaves appResult at its initial -999, so
         * that first assignment is what callers receive for any unmatched code. RET_UNKNOWN_ERROR
         * (0x000AFFFF) has no case of its own: it is logged as 720895 and returns -999.
         */
        public static int toAppResult(int result){
            int appResult = APP.RESULT_UNKNOWN_ERROR;
            switch (result){
                case RET_OK:
                    appResult = APP.RESULT_OK;
                    break;
                case RET_CSP_MAC_FAIL:
                    appResult = APP.RESULT_CSP_MAC_FAIL;
                    break;
                case RET_CHANGE_PIN_FAIL:
                // Both change-PIN codes, 0x000A0E06 and 0x000A1001, map to
                // APP.RESULT_CHANGE_PIN_FAIL (-71).
                case RET_SPM_CHANGE_PIN_FAILED:
                    appResult = APP.RESULT_CHANGE_PIN_FAIL;
                    break;
                case RET_SPM_TOO_MUCH:
                    appResult = APP.RESULT_DEV_TOO_MUCH;
                    break;
                // A library-load failure and a memory failure are both reported as the SDK's own
                // fault, APP.RESULT_SDK_INNER_ERROR (-998).
                case RET_3RD_PARTY_LIB_LOAD_ERROR:
                case RET_MEMORY_ERROR:
                    appResult = APP.RESULT_SDK_INNER_ERROR;
                    break;
                // These five card or signature errors map explicitly to -999. Unlike the default,
                // this path does not log.
                case RET_SPM_EXPORT_PUBKEY_ERROR:
                case RET_SPM_IMPORT_KEYPAIR_ERROR:
                case RET_SPM_HASH_ERROR:
                case RET_SPM_SIGN_ERROR:
                case RET_AUTH_VERIFY_ERROR:
                    appResult = APP.RESULT_UNKNOWN_ERROR;
                    break;
                // The only mapping anywhere in this file to APP.RESULT_CSP_KEY_NOT_ENOUGH (-75).
                // The injected-key shortage, RET_INJECTED_KKEY_NOT_ENOUGH, maps separately to -18.
                case RET_KEY_NOT_ENOUGH:
                    appResult = APP.RESULT_CSP_KEY_NOT_ENOUGH;
                    break;
                // A session-key import error, a key lookup error and a ciphertext-header error all
                // map to APP.RESULT_GET_KEK_HANDLER_FAIL (-27).
                case RET_SPM_IMPORT_SESSIONKEY_ERROR:
                case RET_FIND_KEY_ERROR:
                case RET_CIPHER_HEAD_ERROR:
                    appResult = APP.RESULT_GET_KEK_HANDLER_FAIL;
                    break;
                case RET_KEY_LEN_ERROR:
                    appResult = APP.RESULT_KEYLEN_ILLEGAL;
                    break;
                case RET_SPM_ID_ERROR:
                case RET_SPM_GET_DEVINFO_ERROR:
                    appResult = APP.RESULT_GET_DEVINFO_FAIL;
                    break;
                case RET_PARAMTER_ERROR:
                    appResult = APP.RESULT_PARAM_ILLEGAL;
                    break;
                case RET_SPM_VERIFY_ERROR:
                    appResult = APP.RESULT_VERIFY_PIN_FAIL;
                    break;
                // Network and send failures map to -1, while a receive failure
                // (RET_RECV_RESP_ERROR) maps separately to -74, so the two directions of a server
                // exchange can be told apart.
                case RET_NET_ERROR:
                case RET_SEND_REQ_ERROR:
                    appResult = APP.RESULT_NET_ERROR;
                    break;
                case RET_SPM_OPEN_CONTAINTER_ERROR:
                    appResult = APP.RESULT_OPEN_CONTAINTER_FAIL;
                    break;
                case RET_RECV_RESP_ERROR:
                    appResult = APP.RESULT_GET_CSP_RESPONSE_FAIL;
                    break;
                case RET_SPM_OPEN_APP_ERROR:
                    appResult = APP.RESULT_OPEN_APPLICATION_FAIL;
                    break;
                // A parse error and an invalid response both map to APP.RESULT_JSON_ANALYSE_ERROR
                // (-20).
                case RET_PARSE_RESP_ERROR:
                case RET_INVALID_RESP:
                    appResult = APP.RESULT_JSON_ANALYSE_ERROR;
                    break;
                case RET_INVALID_KEY_ID:
                    appResult = APP.RESULT_SESSION_KEY_ID_ILLEGAL;
                    break;
                case RET_SESSION_KEY_NOT_EXIST:
                    appResult = APP.RESULT_SESSION_KEY_NON_EXIST;
                    break;
                case RET_DECRYPT_KEY_FAIL:
                    appResult = APP.RESULT_DECRYPT_SESSION_KEY_FAIL;
                    break;
                case RET_GET_SESSION_KEY_FAIL:
                    appResult = APP.RESULT_GET_SESSION_KEY_FAIL;
                    break;
                case RET_SPM_HALTED:
                    appResult = APP.RESULT_HALT_CARD;
                    break;
                case RET_SPM_DESTROYED:
                    appResult = APP.RESULT_DESTROY_CARD_FINISH;
                    break;
                case RET_SPM_READ_FILE_ERROR:
                    appResult = APP.RESULT_READ_CARD_FILE_ERROR;
                    break;
                case RET_SPM_RANDOM_FAIL:
                    appResult = APP.RESULT_GEN_RANDOM_ERROR;
                    break;
                case RET_PEER_NOT_FOUND:
                    appResult = APP.RESULT_PEER_NOT_FOUND;
                    break;
                case RET_CHARGE_INFO_NOT_EXIST:
                    appResult = APP.RESULT_CHARGE_INFO_NOT_EXIST;
                    break;
                case RET_ECM_ILLEGAL:
                    appResult = APP.RESULT_ECM_ILLEGAL;
                    break;
                case RET_MOBILE_ILLEGAL:
                    appResult = APP.RESULT_MOBILE_ILLEGAL;
                    break;
                // Four different server-side or encryption failures collapse into
                // APP.RESULT_OTHER_CSP_ERROR (-997).
                case RET_OTHER_CSP_ERROR:
                case RET_TIMESTAMP_ERROR:
                case RET_APPLY_TOKEN_ERROR:
                case RET_ECC_ENC_ERROR:
                    appResult = APP.RESULT_OTHER_CSP_ERROR;
                    break;
                case RET_ROLE_ILLEGAL:
                    appResult = APP.RESULT_ROLE_ILLEGAL;
                    break;
                case RET_APPLY_SESSION_KEY_INFO_ILLEGAL:
                    appResult = APP.RESULT_APPLY_SESSION_KEY_INFO_ILLEGAL;
                    break;
                case RET_NOT_INIT:
                    appResult = APP.RESULT_SDK_NOT_INIT;
                    break;
                case RET_SPM_CONNECT_ERROR:
                    appResult = APP.RESULT_CONNECT_DEV_FAIL;
                    break;
                case RET_AUTH_TOKEN_ERROR:
                    appResult = APP.RESULT_TOKEN_EXCEPTION;
                    break;
                case RET_INJECTED_KKEY_NOT_ENOUGH:
                    appResult = APP.RESULT_KEK_EXHAUST;
                    break;
                // Five group-key errors map to APP.RESULT_GET_GROUP_SESSION_FAIL (-50).
                // RET_GROUP_NOT_SUPPORT alone maps to the group-ID failure, -49.
                case RET_GROUP_KEY_APPLY_ERROR:
                case RET_GROUP_KEY_NOT_EXIST:
                case RET_GROUP_ID_NOT_EXIST:
                case RET_GROUP_ID_INVALID:
                case RET_GROUP_KEY_NO_ACCESS:
                    appResult = APP.RESULT_GET_GROUP_SESSION_FAIL;
                    break;
                case RET_GROUP_NOT_SUPPORT:
                    appResult = APP.RESULT_GET_GROUP_SESSION_ID_FAIL;
                    break;
                case RET_GROUP_MEMBERS_NO_ACCESS:
                case RET_GROUP_MEMBERS_UPDATE_ERROR:
                case RET_GROUP_MEMBERS_SAVE_ERROR:
                    appResult = APP.RESULT_SET_GROUP_MEMBERS_ERROR;
                    break;
                // The member-limit code maps to -69. The three other member errors above map to
                // -68.
                case RET_GROUP_MEMBERS_OVER_LIMIT:
                    appResult = APP.RESULT_MEMBER_COUNT_EXCEED;
                    break;
                case RET_NOT_SUPPORT:
                    appResult = APP.RESULT_NO_SUCH_ALG;
                    break;
                // Logs the unmatched value in decimal through SDKLog.e under TAG and returns the
                // initial -999 unchanged.
                default:
                    SDKLog.e(TAG, "根据C版SDK返回的代码“" + result + "”无法找到对应的APP返回代码！");
                    break;

            }
            return appResult;
        }

    }


    /**
     * Algorithm ids as plain ints. None of them is 0, which is why getAlgFromString can use 0 to
     * mean that no algorithm was found.
     */
    public static final class ALG{
        /**
         * Each SM4 mode adds a single distinct bit to 0x400: 0x01, 0x02, 0x04, 0x08 and 0x10.
         */
        public static final int SGD_SM4_ECB = 0x00000401;
        public static final int SGD_SM4_CBC = 0x00000402;               //SM4算法CBC加密模式
        public static final int SGD_SM4_CFB = 0x00000404;               //SM4算法CFB密码反馈模式
        public static final int SGD_SM4_OFB = 0x00000408;               //SM4算法OFB输出反馈模式
        public static final int SGD_SM4_MAC = 0x00000410;               //SM4算法MAC运算





        /**
         * Each SM2 variant adds a single distinct bit to 0x20000: 0x100, 0x200, 0x400 and 0x800.
         */
        public static final int SGD_SM2 = 0x00020100;                   //签名SM2
        public static final int SGD_SM2_1 = 0x00020200;                 //密钥协商SM2
        public static final int SGD_SM2_2 = 0x00020400;                 //ECC加密SM2
        public static final int SGD_SM2_3 = 0x00020800;                 //密钥封装SM2


        /**
         * 异或算法
         */
        public static final int SGD_XOR = 0x00001000;                   //异或运算


        /**
         * Turns a lowercase text name into an ALG id. Only four names are recognised, "sm4-cbc",
         * "sm4-ecb", "sm2" and "xor", so the CFB, OFB and MAC modes and SGD_SM2_1 to SGD_SM2_3
         * cannot be reached through this method.
         */
        public static int getAlgFromString(String alg){
            // A switch on a String calls hashCode and equals, so a null argument throws
            // NullPointerException instead of reaching the default. Matching is exact and
            // case-sensitive.
            switch (alg){
                case "sm4-cbc":
                    return SGD_SM4_CBC;
                case "sm4-ecb":
                    return SGD_SM4_ECB;
                case "sm2":
                    return SGD_SM2;
                case "xor":
                    return SGD_XOR;
                // An unmatched name such as "SM4-CBC" or "sm4-cfb" is logged and returns 0, which
                // equals no ALG constant, so callers can test the result against 0.
                default:
                    SDKLog.e(TAG, "找不到" + alg + "对应的算法");
                    return 0;
            }
        }
    }











}
