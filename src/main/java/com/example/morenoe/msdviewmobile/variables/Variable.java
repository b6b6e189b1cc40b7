/*
 * Base variable type holding an ID, display name, ID prefix, help and enable text, and an edit
 * dirty flag. It also provides ID checks and hex conversion helpers. `validate_id` and
 * `NormalizeId` check and tidy IDs made of one letter plus a number. The hex methods parse hex
 * text to a long or an IEEE 754 double, and format numbers as fixed-width hex.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.Product.ProductForm;

public class Variable {
	public String Id=null;
	protected String Name="";
	protected char prefix=' ';
	private boolean edit_dirty=false;
	protected ProductForm ParentProduct=null;	
	protected String strEnable="";
	public String strHelp="";
	protected int REPLY_NEVER=0;
	protected int REPLY_LOADED=1;
	protected int REPLY_VALID=2;
	protected int REPLY_SAVED=3;

	/**
	 * The ID needs at least two characters, and its first must equal `prefix`, which stays a space
	 * unless a subclass sets it. So "S5" passes only when `prefix` is 'S'.
	 */
	protected String validate_id(String id) throws Exception
	{
		if (id.length() < 2)
			throw new Exception("Variable name requires at least a 2 char name.");
		
		else if (id.charAt(0) != this.prefix)
			throw new Exception ("Variable name requires a '{0}' prefix." + id);

		return id;
	}

	/**
	 * Gets the id.
	 * @return the id
	 */
	public String getId() {
		return Id;
	}

	/**
	 * Sets the id.
	 */
	public void setId() {
		Id = Id;
	}

	public void SetDirty(boolean status)
	{
		edit_dirty=status;
	}

	public void ClearDirty()
	{
		edit_dirty=false;
	}

	public boolean GetDirty()
	{
		return edit_dirty;
	}


	public boolean is_english()
	{
		return true;
	}



	public String get_display_name()
	{
		return Name;
	}

	public final void set_display_name(String MyName)
	{
		Name=MyName;
	}

	public String get_display_unit()
	{
		String rv="";
		is_english();

		return rv;
	}


	public String get_display_value()
	{
		String rv="";

		return rv;
	}


	/**
	 * Strips leading zeros from a numeric suffix: "S05" gives "S5". IDs shorter than two
	 * characters, or with a non-numeric suffix such as "S5a", come back unchanged.
	 */
	public String NormalizeId(String id)
	{
		String strOut=id;
		if(id.length()>=2)
		{
			String FirstLetter= id.substring(0,1);
			int Number=0;

			String suffixWithNumber=id.substring(1).toString();

			if(tryParseInt(suffixWithNumber))
			{
				Number=Integer.parseInt(suffixWithNumber);
				strOut=FirstLetter +Integer.toString(Number);
			}
		}
		return strOut;
	}


	boolean tryParseInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}


	public String get_fmt_str(int decimal_points)
	{
		return "F" + Integer.toString(decimal_points);
	}


	//converts a string containing binary data in the hex format to a double
	public double HexToBinary(String strHex,String strFormat)
	{
		double BinData=0;
		// Only format "F" converts, reading the bits as a double: "3FF0000000000000" gives 1.0.
		// Any other format returns 0.
		if("F".equals(strFormat))
		{
			long longHex=HexToLong(strHex);
			BinData= Double.longBitsToDouble(longHex);
		}
		return BinData;
	}


	//converts a string containing a hex value to a long
	public long HexToLong(String strHex)
	{
		// `Long.parseLong` rejects 16-digit values above `Long.MAX_VALUE`. The first digit is
		// therefore shifted into the top four bits and ORed with the remaining 15 digits.
		if (strHex.length() == 16)
			return (HexToLong(strHex.substring(0, 1)) << 60) | HexToLong(strHex.substring(1));

		return Long.parseLong(strHex, 16);
	}

	//converts a double value to an int value.
	public int ConvertToInt32(double DblData)
	{
		return (int) DblData;
	}


	public String FormatHex(double RawData, int ByteCnt)
	{
		// The cast drops any fraction. Only the last `ByteCnt` hex digits are kept, so 300 with 2
		// formats as "12C" and returns "2C".
		int MyData=(int) RawData;

		String fmt="%0"+Integer.toString(ByteCnt)+"X";
		
		String strData=String.format(fmt, MyData);

		int SubLen=strData.length() - ByteCnt;
		if (SubLen < 0)
			SubLen = 0;

		return strData.substring(SubLen);

	}
	
	public static String verifyData(String commandSend, String type) {
		String command=null;

		switch (type){
			case "setting":
				break;
			case "plot":
				break;
			case "table":
				break;

			default:
				break;
		}
		return command;
	}
}
