/*
 * Holds one ISO 8583 data field's definition (id, type, defined length, alignment, length-prefix
 * encoding) and its value in two forms kept in step: text and encoded bytes. setValue takes text,
 * runs format to pad, truncate or measure it by field type, then encodes bytes: binary strings
 * through EncodeUtil.binary, character types as GBK, and numeric and track types through
 * BCDASCII.fromASCIIToBCD. setByteValue goes the other way and decodes bytes to text without
 * calling format. The type string must name an IsoType constant before either setter runs, and the
 * parsed constant is cached on first use.
 */
package com.tormerix.packet8583.model;

import com.tormerix.language.LanguageUtils;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.EncodeUtil;
import com.tormerix.utils.SimpleUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IsoField implements Serializable {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String LENGTH = "length";
    public static final String ALIGN = "align";
    public static final String LENGTHTYPE = "lengthType";
    private String id;
    private String type;
    //参数定义的长度
    private int length = 0;
    private String align = "";
    private String lengthType = "bcd";
    //对于C II GBK字符集，汉字占2个字节的长度，所以在检查有效性的时候，参数长度和调用setValue方法后的值的长度会出现不一致，
    //当是C LL,LLL汉字类型的时候，这时参数value的长度不等于参数长度2，
    //参数的值
    private String value;
    /**
     * Encoded form of value, filled by setValue or supplied directly through setByteValue.
     */
    private byte[] byteValue;

    /**
     * Parsed from type on first use and not refreshed, so a later setType call leaves this cache
     * unchanged.
     */
    private IsoType isoType;
    //标识值是否有效
    private boolean checked = false;

    /**
     * 获取参数的定义长度
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public IsoType getIsoType() {
        // IsoType.valueOf throws IllegalArgumentException when type is not a constant name, and
        // NullPointerException when type is null.
        if (isoType == null) {
            isoType = IsoType.valueOf(type);
        }
        return isoType;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
    	System.out.println("获取"+id+"的isChecked = "+checked+"\n");
        return checked;
    }

    public byte[] getByteValue() {
        return byteValue;
    }

    /**
     * 通过二进制值设置ASCII表示的值
     *
     * @throws UnsupportedEncodingException
     */
    public void setByteValue(byte[] byteValue) throws UnsupportedEncodingException {
        this.byteValue = byteValue;
        // Set before decoding so that only the default branch, for types with no decoding rule,
        // turns it back off.
        checked = true;
        switch (getIsoType()) {
            case BINARY:
            case LLBINARY:
            case LLLBINARY:
                this.value = EncodeUtil.binary(byteValue);
                break;
            case CHAR:
            case LLVAR:
            case LLLVAR:
                // Character types decode as GBK, matching the GBK encoding used by setValue.
                this.value = new String(byteValue, "GBK");
                break;
            case NUMERIC:
                this.value = EncodeUtil.hex(byteValue);
                break;
            case LLVAR_NUMERIC:
            case LLLVAR_NUMERIC:
            case LLTRACK:
            case LLLTRACK:
                // LL numeric and track values carry an extra pad digit when their digit count is
                // odd.
                this.value = EncodeUtil.hex(byteValue);
                // When the hex text is one digit longer than the defined length, the pad digit is
                // dropped: the trailing one for left alignment, the leading one otherwise. With
                // length 5, bytes 12 34 50 give "123450", and left alignment yields "12345".
                if (this.value.length() == (length + 1)) {
                    if (this.align.equals("left"))
                        this.value = this.value.substring(0, this.value.length() - 1);
                    else
                        this.value = this.value.substring(1, this.value.length());
                }
                break;
            default:
                checked = false;
                break;
        }
    }

    public void setValue(String value) throws UnsupportedEncodingException {
        checked = true;
        this.value = value;
        System.out.println("before format id = "+id+" length = "+length);
        // format works on this.value rather than on its first argument, so the assignment above
        // must come first; it may also rewrite this.length.
        format(this.value, length);
        System.out.println("after format id = "+id+" length = "+length);
        if (this.value != null) {
            switch (getIsoType()) {
                case BINARY:
                case LLBINARY:
                case LLLBINARY:
                    this.byteValue = EncodeUtil.binary(this.value);
                    break;
                case CHAR:
                case LLVAR:
                case LLLVAR:
                    this.byteValue = this.value.getBytes("GBK");
                    break;
                case NUMERIC:
                case LLVAR_NUMERIC:
                case LLLVAR_NUMERIC:
                case LLTRACK:
                case LLLTRACK:
                    // format has already made the digit count even for the variable types and
                    // exactly length*2 for NUMERIC, so the digits pack two to a byte.
                    this.byteValue = BCDASCII.fromASCIIToBCD(this.value, 0, this.value.length(), true);
                    break;
                default:
                    checked = false;
                    break;
            }
        }
        System.out.println("id = " + id + " byte length = " + (this.byteValue == null ? 0 : this.byteValue.length));
    }

    /**
     * 格式化，按照参数的定义值补充或截取
     * <p>补位时候区分左右
     *
     * @param value  格式化前的值
     * @param length 格式化后的值的长度
     */
    public void format(String value, int length) throws UnsupportedEncodingException {
        if (isoType == null) {
            isoType = IsoType.valueOf(type);
        }
        switch (isoType) {
            // 二进制
            case BINARY:
            	System.out.println("format ------- binary");
            	System.out.println("this.value.length() = "+this.value.length());
                // The value is a string of bits while the defined length counts bytes, hence the
                // comparison with length*8. With length 2, "10101" gains 11 zeros to reach 16
                // bits, placed on the right for left alignment.
                int byteLength = this.value.length() ;
                if(byteLength < this.length*8)
                {
                    if (this.align.equals("left")) {
                        this.value = EncodeUtil.addBlankRight(this.value, (length*8 - byteLength), "0");
                    } else {
                    	this.value = EncodeUtil.addBlankLeft(this.value, (length*8 - byteLength), "0");
                    }
                }
                else if(byteLength > this.length*8)
                {
                	// Too long a bit string keeps its leading bits.
                	this.value = this.value.substring(0, this.length*8);
                }
                break;
            // 字符
            case CHAR:
            	// CHAR truncates and pads by GBK byte count. A space pad goes
            	// on the left only when alignment is "right", while other types pad on the left
            	// unless alignment is "left".
            	while (this.value.getBytes("GBK").length > length) {
                    // One removal may drop two GBK bytes. With length 5, "ab中文" (6 bytes) becomes
                    // "ab中" (4 bytes), which is then padded with a space to 5.
                    this.value = this.value.substring(0, this.value.length() - 1);
                }
                if (this.value.getBytes("GBK").length < length ) {
                    if (this.align.equals("right")) {
                        this.value = EncodeUtil.addBlankLeft(this.value, (this.length-this.value.getBytes("GBK").length), " ");
                    } else {
                        this.value = EncodeUtil.addBlankRight(this.value, (this.length-this.value.getBytes("GBK").length), " ");
                    }
                }
                // The length is set to the encoded GBK byte count, which equals the defined
                // length after truncation and padding.
                this.length = this.value.getBytes("GBK").length;
                break;
            // 数字
            case NUMERIC:
                // Each byte holds two digits, so length counts bytes. With length 3, "1234"
                // becomes "001234" unless alignment is "left"; more than 6 digits throws.
                if (this.value.length() > length * 2) {
                	
                    throw new IllegalArgumentException(LanguageUtils.getInstanse().getLanguageString(("数据域 " + id + "长度超出，值为:" + this.value + "，约定长度") + length
                            , "Data fields " + id + "The length of the beyond，A value of:" + this.value + "，The length of the contract" + length));
                } else {
                    if (this.align.equals("left")) {
                        this.value = EncodeUtil.addBlankRight(this.value, length * 2 - this.value.length(), "0");
                    } else {
                        this.value = EncodeUtil.addBlankLeft(this.value, length * 2 - this.value.length(), "0");
                    }
                }
                break;
            // 长度变长字符
            case LLVAR:
            case LLLVAR:
                // Variable character fields are neither padded nor truncated; the length becomes
                // the GBK byte count, which is larger than the character count for Chinese text.
                this.length = this.value.getBytes("GBK").length;
                break;
            // 长度变长数字
            case LLVAR_NUMERIC:
            case LLLVAR_NUMERIC:
                // The length is taken before padding, so it counts the real digits. "12345" keeps
                // length 5 but becomes "012345" with default alignment, which encodes to 3 BCD
                // bytes.
                this.length = this.value.length();//先设定字段的应用长度
                if (this.value.length() % 2 == 1) {
                    //为奇数时，按对齐方式补齐0
                    if (this.align.equals("left")) {
                        this.value = EncodeUtil.addBlankRight(this.value, 1, "0");
                    } else {
                        this.value = EncodeUtil.addBlankLeft(this.value, 1, "0");
                    }
                }
                break;
            case LLBINARY:
            case LLLBINARY:
                // The length is counted in whole bytes after padding to a multiple of 8 bits. A
                // 12-bit string gives length 2 and is padded to 16 bits.
                this.length = (this.value.length() + 7)/8;
                System.out.println("format ------- lllbinary");
            	System.out.println("this.value.length() = "+this.value.length());
            	System.out.println("this.length = "+this.length);
            	// Bit strings already a multiple of 8 are left as they are.
            	if(this.value.length() % 8 != 0){
            		if(this.align.equals("left"))
            		{
                        this.value = EncodeUtil.addBlankRight(this.value, (8 - this.value.length() % 8), "0");
            		}
            		else{
            			this.value = EncodeUtil.addBlankLeft(this.value, (8 - this.value.length() % 8), "0");
            		}
            	}
                break;
            case LLTRACK:
            case LLLTRACK:
                // Handled the same way as the LL numeric case: real digit count as length, then
                // one zero added for an odd count.
                this.length = this.value.length();//先设定字段的应用长度
                if (this.value.length() % 2 == 1) {
                    //为奇数时，按对齐方式补齐0
                    if (this.align.equals("left")) {
                        this.value = EncodeUtil.addBlankRight(this.value, 1, "0");
                    } else {
                        this.value = EncodeUtil.addBlankLeft(this.value, 1, "0");
                    }
                }
                break;
            default:
                // Any IsoType constant not listed above lands here, so setValue throws for it
                // before reaching its own encoding switch.
                throw new IllegalArgumentException(LanguageUtils.getInstanse().getLanguageString("不支持的参数类型：" + isoType.toString(),
                        "Parameter types that are not supported:" + isoType.toString()));
        }
    }

    @Override
    public String toString() {

        return "IsoField [id=" + id + ", type=" +
                type + ", length=" + length + ", align=" + align
                + ", lengthType=" + lengthType + ", value=" + value + ", byteValue="
                + Arrays.toString(byteValue) + ", isoType=" + isoType + ", checked="
                + checked + "]";
    }

    /**
     * 根据ID判断是否为应用数据
     */
    public boolean isAppData() {
        // True when SimpleUtil.isNumeric accepts the id.
        return SimpleUtil.isNumeric(id);
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getLengthType() {
        return lengthType;
    }

    public void setLengthType(String lengthType) {
        this.lengthType = lengthType;
    }

    public void clear() {
        // The definition is kept, but length is not restored, so an LL or LLL field keeps the
        // length measured from its last value.
        this.value = null;
        this.byteValue = null;
        this.checked = false;
    }
}
