package com.alrilor.NDKMethod;

/**
 * 新大陆键盘支持类
 *
 */
public class NewlandKeyboard {

    /**
     * 函数名称: dc_SetPinpadWithReaderBaudrate
     * 功能描述: 设置键盘与读卡器的通讯波特率，此接口会覆盖ConnectPinpad，使用合适的波特率会提高键盘工作效率减少出现数码管乱显示。
     * 入口参数: baudrate[in] 通讯波特率（取值范围：9600、115200、19200、38400、57600，默认为115200）
     * 出口参数: 无
     * 返回参数: 设置结果
     */
    public static native String dc_SetPinpadWithReaderBaudrate(int baudrate);


    /**
     * 函数名称：dc_CheckPinpadWithReaderBaudrate
     * 功能描述：检测键盘与读卡器的通讯波特率，不与读卡器蜂鸣器同时使用，介绍键盘LCD时先调用蜂鸣器接口后调用检测接口。
     * 入口参数：无
     * 出口参数：无
     * 返回参数：通讯波特率（取值范围：0、9600、115200、19200、38400、57600）
     */
    public static native String dc_CheckPinpadWithReaderBaudrate();

    //===============================================================================================

    /**
     * 函数名称：dc_nl_keyboard_activationKey
     * 功能描述：激活键盘，要求键盘已经成功连接读卡器。
     * 入口参数：blockMasterKey[in] 主密钥索引（密钥索引必须在1到4之间）
     * blockSubkeyValue[in] 工作密钥索引（密钥索引必须在0到11之间）
     * playVoice[in] 键盘声音变量
     * 出口参数：无
     * 返回参数：激活键盘结果
     */
    public static native String dc_nl_keyboard_activationKey(int blockMasterKey, int blockSubkeyValue, int playVoice);


    /**
     * 函数名称：dc_nl_keyboard_clearScreen
     * 功能描述：清屏
     * 入口参数：无
     * 出口参数：无
     * 返回参数：清屏结果
     */
    public static native String dc_nl_keyboard_clearScreen();


    /**
     * 函数名称：dc_nl_keyboard_lcdDisplay
     * 功能描述：（图片显示）
     * 入口参数：orientation[in]显示方位（0，居左显示；1，居右显示；2，居中显示。为100时，图像升级）
     * number[in]菜单编号
     * 出口参数：无
     * 返回参数：显示结果
     */
    public static native String dc_nl_keyboard_lcdDisplay(int orientation, String number);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordCiphertext
     * 功能描述：键盘密文输入命令，用于键盘输入密码功能。
     * 入口参数：blockOutTime[in]超时时间（>=0）
     * 出口参数：无
     * 返回参数：输入加密字符
     */
    public static native String dc_nl_keyboard_inputPasswordCiphertext(int blockOutTime);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordCiphertextShowLcd
     * 功能描述：有图片密文输入命令
     * 入口参数：blockOutTime[in]超时时间（>=0）
     * 出口参数：无
     * 返回参数：输入密码结果
     */
    public static native String dc_nl_keyboard_inputPasswordCiphertextShowLcd(int blockOutTime);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordPlaintext
     * 功能描述：键盘明文输入
     * 入口参数：blockOutTime[in]超时时间
     * 出口参数：无
     * 返回参数：输入密码
     */
    public static native String dc_nl_keyboard_inputPasswordPlaintext(int blockOutTime);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordPlaintextLetter
     * 功能描述：键盘明文输入，包括数字、字母、符号和功能键
     * 入口参数：blockOutTime[in]超时时间
     * 出口参数：无
     * 返回参数：输入字符
     */
    public static native String dc_nl_keyboard_inputPasswordPlaintextLetter(int blockOutTime);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordCiphertextQuick
     * 功能描述：快速按键模式。在指定时间内，连续按键只返回最后一个键值，用于输密模式。
     * 入口参数：blockOutTime[in]超时时间（>500）
     * 出口参数：无
     * 返回参数：密文输入
     */
    public static native String dc_nl_keyboard_inputPasswordCiphertextQuick(int blockOutTime);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordCiphertextShowLcdQuick
     * 功能描述：快速按键模式。在指定时间内，连续按键只返回最后一个键值。
     * 入口参数：blockOutTime[in]超时时间（>500）
     * 出口参数：无
     * 返回参数：数据输入
     */
    public static native String dc_nl_keyboard_inputPasswordCiphertextShowLcdQuick(int blockOutTime);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordCiphertextQuickNoVoice
     * 功能描述：快速密文输入模式。在指定时间内，连续按键只返回最后一个键值。
     * 入口参数：blockOutTime[in]超时时间，毫秒（>500）
     * 出口参数：无
     * 返回参数：输入结果
     */
    public static native String dc_nl_keyboard_inputPasswordCiphertextQuickNoVoice(int blockOutTime);

    //============================================================================================


    /**
     * 函数名称：dc_nl_keyboard_resetSecretKey
     * 功能描述：键盘密钥加密
     * 入口参数：key[in]：35位，右加密密钥。
     * 出口参数：无
     * 返回参数：加密后的结果
     */
    public static native String dc_nl_keyboard_resetSecretKey(int key);


    /**
     * 函数名称：dc_nl_keyboard_characterStringEncryption
     * 功能描述：键盘按键加密
     * 入口参数：block[in]：'0'-'9'，键盘密钥加密。
     * 出口参数：无
     * 返回参数：键盘密钥加密
     */
    public static native String dc_nl_keyboard_characterStringEncryption(String block);


    /**
     * 函数名称：dc_nl_keyboard_characterStringEncryptionQuick
     * 功能描述：键盘按键模式加密
     * 入口参数：block[in]：'0'-'9'、'T'、'E'、'C'、'S'、'\0'
     * 出口参数：无
     * 返回参数：用户密钥加密
     */
    public static native String dc_nl_keyboard_characterStringEncryptionQuick(String block);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordPinBlock
     * 功能描述：键盘密文输入PIN
     * 入口参数：blockOutTime[in]：设置按键超时时间；block[in]： - 起始位置0，长度8位压缩的BCD码（4 位），长度不够则补‘F’如“12345”要补成“12345FFF”。 - 起始位置8，长度8位压缩BCD码（8 位），根据需要使用，不需要则传空值。 - 起始位置16，长度8位压缩的BCD码（16 位），根据需要使用，不需要则传空值。
     * 出口参数：无
     * 返回参数：PIN密文输入
     */
    public static native String dc_nl_keyboard_inputPasswordPinBlock(int blockOutTime, String block);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordPinBlockNoVoice
     * 功能描述：键盘密文输入PIN
     * 入口参数：block[in]：起始位置0，长度8位压缩的BCD码（4 位），长度不够则补‘F’如“12345”要补成“12345FFF”。
     * 出口参数：无
     * 返回参数：根据PIN得到密文
     */
    public static native String dc_nl_keyboard_inputPasswordPinBlockNoVoice(String block);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordPinBlockShowLcdString
     * 功能描述：键盘密文输入PIN
     * 入口参数：blockOutTime[in]：设置按键超时时间；block[in]： - 起始位置0，长度8位压缩的BCD码（4 位），长度不够则补‘F’如“12345”要补成“12345FFF”。 - 起始位置8，长度8位压缩BCD码（8 位），根据需要使用，不需要则传空值。 - 起始位置16，长度8位压缩的BCD码（16 位），根据需要使用，不需要则传空值。 blockShowErrorString[in]： - 密码错误提示信息（<32） - 取值范围第一个字节00：0表示左对齐 第一个字节01：1表示居右 第一个字节02：2表示居中 第二个字节：表示显示的行数 第三个字节：表示显示字符串的长度
     * 出口参数：无
     * 返回参数：PIN密文输入结果
     */
    public static native String dc_nl_keyboard_inputPasswordPinBlockShowLcdString(int blockOutTime, String block, String blockShowErrorString);


    /**
     * 函数名称：dc_nl_keyboard_inputPasswordPinBlockShowLcdStringNoVoice
     * 功能描述：快速密文输入PIN，输入‘C’表示取消。
     * 入口参数：block[in]：起始位置0，长度8位压缩的BCD码（4 位），长度不够则补‘F’如“12345”要补成“12345FFF”。blockShowErrorString[in]：密码错误提示信息（<32） 取值范围第一个字节00：0表示左对齐 第一个字节01：1表示居右 第一个字节02：2表示居中 第二个字节：表示显示的行数 第三个字节：表示显示字符串的长度
     * 出口参数：无
     * 返回参数：PIN密文输入结果
     */
    public static native String dc_nl_keyboard_inputPasswordPinBlockShowLcdStringNoVoice(String block, String blockShowErrorString);


    /**
     * 函数名称：dc_nl_keyboard_characterStringDecode
     * 功能描述：键盘按键模式解密
     * 入口参数：flag[in]：0：数字键解密；1：字符键解密。 block[in]：0-F
     * 出口参数：无
     * 返回参数：键盘密文输入
     */
    public static native String dc_nl_keyboard_characterStringDecode(int flag, String block);


    /**
     * 函数名称：dc_nl_keyboard_setPasswordMaxBitCount
     * 功能描述：设置键盘有效输入密码的最大位数（对应取值范围：0-9、’A’、’B’、’C’、’D’、’E’、’F’、’S, s’、’T, t’、’R, r’、’.’、00、001、002、003、004、005、006、007、008、009、 010、 011、 012、 013、 014、 015、016、 017、018、 019、 020、 021、 022、 023、 024、 030、 031、 032、 033、 034）
     * 入口参数：maxBitCount[in]：有效输入最大输入位数（取值范围：0-9、　’A’、　’B’、　’C’、　’D’、’E’、　’F’、　’S, s’、　’T, t’、　’R, r’、　’.’、00、001、002、003、004、005、006、007、008、009， 010、 011、 012、 013、 014、 015、016、 017、018、 019、 020、 021、 022、 023、 024、 030、 031、 032、 033、 034）
     * 出口参数：无
     * 返回参数：设置密码结果
     */
    public static native String dc_nl_keyboard_setPasswordMaxBitCount(int maxBitCount);


    /**
     * 函数名称：dc_nl_keyboard_alterMasterKey
     * 功能描述：修改键盘的主密钥，需键盘处于激活状态。
     * 入口参数：blockMasterKey[in]：主密钥索引号（取值范围1-4） blockOldValue[in]：原主密钥（以字符串格式传入，要求符合“XXXX XXXX XXXX XXXX”的格式） blockNewValue[in]：新主密钥（以字符串格式传入，要求符合“XXXX XXXX XXXX XXXX”的格式）
     * 出口参数：无
     * 返回参数：更改主密钥结果
     */
    public static native String dc_nl_keyboard_alterMasterKey(int blockMasterKey, String blockOldValue, String blockNewValue);


    /**
     * 函数名称：dc_nl_keyboard_setPasswordMinBitCount
     * 功能描述：设置键盘最小输入密码位数(长度必须在4到8之间)。
     * 入口参数：minBitCount[in]：最小输入密码位数（取值范围：4 <= 修改值 <= 12）
     * 出口参数：无
     * 返回参数：设置结果
     */
    public static native String dc_nl_keyboard_setPasswordMinBitCount(int minBitCount);


    /**
     * 函数名称：dc_nl_keyboard_showSecondCharacterString
     * 功能描述：键盘LCD显示
     * 入口参数：blockShowString[in]：显示内容
     * 出口参数：无
     * 返回参数：显示结果
     */
    public static native String dc_nl_keyboard_showSecondCharacterString(String blockShowString);


    /**
     * 函数名称：dc_nl_keyboard_alterUserSecretKey
     * 功能描述：修改键盘工作密钥，需键盘处于激活状态
     * 入口参数：blockMasterKey[in]：主密钥索引（密钥索引必须在1到4之间） blockSubkeyValue[in]：工作密钥索引（密钥索引必须在0到11之间） blockPasswordString[in]：主密钥（通讯密钥，密钥要求为16个字节的字符串即符合XXXX XXXX XXXX XXXX的格式）
     * 出口参数：无
     * 返回参数：修改密钥结果
     */
    public static native String dc_nl_keyboard_alterUserSecretKey(int blockMasterKey, int blockSubkeyValue, String blockPasswordString);


    /**
     * 函数名称：dc_nl_keyboard_macCalculate
     * 功能描述：对数据进行MAC计算。
     * 入口参数：blockMacStandard[in]：MAC计算方法参数（取值范围：0,1,2） blockString[in]：待MAC运算数据
     * 出口参数：无
     * 返回参数：MAC
     */
    public static native String dc_nl_keyboard_macCalculate(int blockMacStandard, String blockString);


    /**
     * 函数名称：dc_nl_keyboard_alterDirectUserSecretKey
     * 功能描述：直接指定索引修改键盘工作密钥，需键盘处于激活状态
     * 入口参数：masterKeyNo[in] 主密钥索引 subKeyNo[in] 工作密钥索引（密钥索引必须在0到11之间） masterKey[in] 主密钥（主密钥必须是32个字节） plainKey[in] 被更新的密钥密文
     * 出口参数：无
     * 返回参数：修改工作密钥结果
     */
    public static native String dc_nl_keyboard_alterDirectUserSecretKey(int masterKeyNo, int subKeyNo, String masterKey, String plainKey);


    /**
     * 函数名称：dc_nl_keyboard_versionInformation
     * 功能描述：获取键盘版本信息
     * 入口参数：无
     * 出口参数：无
     * 返回参数：键盘当前版本形势
     */
    public static native String dc_nl_keyboard_versionInformation();


    /**
     * 函数名称：dc_nl_keyboard_resetShowPasswordBitCount
     * 功能描述：重置键盘最大输入密码位数，客户拿到程序首次使用时必须使用此接口重置最大输入位数，否则设置最大输入位数无效
     * 入口参数：无
     * 出口参数：无
     * 返回参数：设置结果
     */
    public static native String dc_nl_keyboard_resetShowPasswordBitCount();


    /**
     * 函数名称：dc_nl_keyboard_playVoice
     * 功能描述：播放多国声音,需要键盘先处于激活状态，功能只需要播放一次。
     * 入口参数：語言：0 中文    1 English
     * 出口参数：无
     * 返回参数：播放结果
     */
    public static native String dc_nl_keyboard_playVoice(int statu);
}
