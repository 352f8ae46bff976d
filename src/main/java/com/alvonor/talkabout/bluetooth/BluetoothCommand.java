package com.alvonor.talkabout.bluetooth;

/**
 * Command ids exchanged with the radio over Bluetooth. Ids 0xA0 to 0xAA write a setting and 0xD0
 * sends a message; each per-line comment gives the payload length in bytes and its fields.
 */
public class BluetoothCommand {

    public static final int REQUEST_ID_SET_OWNER = 0xA0;//0x A0 长度 持有人信息
    public static final int REQUEST_ID_SET_CANNEL_CODE = 0xA1;//0x A1 11 频道 CTCSS Tx CTCSS Rx 0（关闭） 频道 CTCSS 频点 CTCSS 频点 发射 功率 发射 码号 0（关闭）功率 发射 码号 接收
    public static final int REQUEST_ID_SET_CALL_TONE = 0xA2;//0xA2 01 呼叫音 0（开启）
    public static final int REQUEST_ID_SET_VIBRATE = 0xA3;//0xA3 01 震动 0（开启）
    public static final int REQUEST_ID_SET_KEY_TONE = 0xA4;//0xA4 01 按键音 0（开启）
    public static final int REQUEST_ID_SET_CALL_FINISH_TONE = 0xA5;//0xA5 01 结束呼叫音 0（开启）
    public static final int REQUEST_ID_SET_DUAL_WATCH = 0xA6;//0xA6 02 双待 LB LB 频道 LB LB 频道
    public static final int REQUEST_ID_SET_WEATHER_CANNEL = 0xA7;//0xA7 01 气象频道 频道
    public static final int REQUEST_ID_SET_WEATHER_ALERT = 0xA8;//0xA8 02 气象报警 通道 音量
    public static final int REQUEST_ID_SET_MODE = 0xA9;//0xA9 02 模式 模式 扫描方式
    public static final int REQUEST_ID_SET_VOX_IVOX = 0xAA;//0xAA 02 VOX/iVOX VOX iVOX 0 1
    public static final int REQUEST_ID_SEND_MESSAGE = 0xD0;//0xD0 Message

    /**
     * Ids 0xC0 to 0xCE read settings back; where a comment names an 0xA* id, the reply uses that
     * write command's payload layout.
     */
    public static final int REQUEST_ID_READ_CANNEL_CODE = 0xC0;//0xC0 11 0xA1
    public static final int REQUEST_ID_READ_CALL_TONE = 0xC1;//0xC1 01 0xA2
    public static final int REQUEST_ID_READ_VIBRATE = 0xC2;//0xC2 01 0xA3
    public static final int REQUEST_ID_READ_KEY_TONE = 0xC3;//0xC3 01 0xA4
    public static final int REQUEST_ID_READ_CALL_FINISH_TONE = 0xC4;//0xC4 01 0xA5
    public static final int REQUEST_ID_READ_DUAL_WATCH_CANNEL_CODE = 0xC5;//0xC5 11 0xA6 11 0xC6
    public static final int REQUEST_ID_READ_DUAL_WATCH_SWICH = 0xC6;//0xC6 01 双待开关
    public static final int REQUEST_ID_READ_WEATHER_CANNEL = 0xC7;//0xC7 01 气象频道 0xA7
    public static final int REQUEST_ID_READ_WEATHER_SWITCH = 0xC8;//0xC8 01 气象开关 0xA7
    /**
     * The reply to this read grows when weather and VOX/iVOX data are included, so its length is
     * not fixed at two bytes.
     */
    public static final int REQUEST_ID_READ_MODE = 0xC9;//0xC9 02 收听模式 读取气象及 VOX/iVOX 时，扩充该命令返回数据时的长度。 0xC9 + C8 01所返回值 + C8 01所返回值 + A9 01所返回值 + AA 02所返回值
    public static final int REQUEST_ID_READ_STATUS = 0xCA;//0xCA 02 双待状态 接收状态
    public static final int REQUEST_ID_READ_CURRENT_CANNEL_CODE = 0xCB;//0xCB 02 当前频道 通道
    public static final int REQUEST_ID_READ_ALL_CANNEL_CODE = 0xCC;//0xCC 11*32 频道列表
    public static final int REQUEST_ID_READ_ALL_DUAL_WATCH = 0xCD;//0xCD 04*7 双待列表里不能储存16个。限制第0个不能存（默认用来存list0），限制第1区到第7区双待列表只能存储一个。返回数据格式： 0xCD 00 00 00 00 (list0) 第1-7个列表 单位：字节 频点表 LB LB 频道， 如 3800 2013 1010 4201 第1区-第7区：LB LB 频道 LB LB频道
    public static final int REQUEST_ID_READ_BATTERY = 0xCE;//0xCE 02 电量 电压

    /**
     * Ids 0xB0 to 0xB7 are control commands with zero-length payload; several end an active PTT
     * before switching mode.
     */
    public static final int REQUEST_ID_CTRL_PTT_ON = 0xB0;//0xB0 00 发射开始：自定义 PTT 为开启。
    public static final int REQUEST_ID_CTRL_PTT_OFF = 0xB1;//0xB1 00 收听开始：自定义 PTT 为关闭。
    public static final int REQUEST_ID_CTRL_CLONE_CLIENT = 0xB2;//0xB2 00 结束 PTT： 进入克隆模式：克隆客户端+返回数据+频道号
    public static final int REQUEST_ID_CTRL_CLONE_MASTER = 0xB3;//0xB3 00 结束PTT： 进入克隆模式：克隆主机+返回数据+频道号
    public static final int REQUEST_ID_CTRL_EXIT_CLONE = 0xB4;//0xB4 00 结束PTT+禁用PTT：退出克隆模式
    public static final int REQUEST_ID_CTRL_ECC = 0xB5;//0xB5 00 结束PTT： 进入 ECC 模式：请求 ECC
    public static final int REQUEST_ID_CTRL_SEND_CALL_TONE = 0xB6;//0xB6 00 结束PTT：发出 talkabout的呼叫音
    public static final int REQUEST_ID_CTRL_BT_ICON_SOLID = 0xB7;//0xB7 00 蓝牙图标长亮

    /**
     * Ids 0xE0 and 0xE3 are requests; the radio answers them with 0xEE, whose one-byte payload is
     * one of the codes below, or 0x00 for an error.
     */
    public static final int REQUEST_ID_REUQEST_ECC = 0xE3;//0xE3 00 Req ECC
    public static final int REQUEST_ID_REUQEST_SHARE_LOCATION = 0xE0;//0xE0 00 Req Share Location
    public static final int RADIO_RESPONSE_INSTRUCTION = 0xEE;//0xEE 01 对一些Req请求的回复 Req ID回复0x00表示ERROR。
    /**
     * Reply codes carried in the 0xEE payload; these share values with nothing else here, so they
     * are only meaningful after an 0xEE id.
     */
    public static final int INSTRACUTION_CHANNEL_OLD = 0x01;//0x01 老模式下，换频道
    public static final int INSTRACUTION_CHANNEL_BUSY = 0x02;//0x02 频道忙，不能再进入 P2P 模式
    public static final int INSTRACUTION_WEATHER_MODE_ON = 0x03;//0x03 气象收听已开启
    public static final int INSTRACUTION_MENU_ACTIVATED = 0x04;//0x04 进入 P2P模式、克隆模式、ECC 模式、菜单设置模式、双待模式，或频道忙时，收到 APP 中One Key Talk 和 ODEC发给设备的命令，回复是"设置进入菜单发生了"。
    public static final int INSTRACUTION_SCANNING_ON = 0x05;//0x05 扫描已开启
    public static final int INSTRACUTION_TRANSMITTING = 0x06;//0x06 正在发射
    public static final int INSTRACUTION_DISCONNECT = 0x07;//0x07 两台机子已经断开连接，无需按PTT说话
}
