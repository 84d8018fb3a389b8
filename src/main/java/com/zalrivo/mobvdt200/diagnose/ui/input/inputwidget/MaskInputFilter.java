/*
 * Enforces a per-position character mask on Android text input: every edit is replayed on the
 * whole field, each resulting character is checked against the mask symbol at the same index, and
 * letters are case-folded as the mask demands. filter drives the pass and calls checkMask once per
 * character. checkMask appends each character, converted where needed, to a shared StringBuilder.
 * checkMaxMin then tests that built text against an optional upper bound. The static helpers pick
 * a keyboard type for a mask and give a sample character per mask symbol, and checkUpperLowerCase
 * applies the same case folding to an existing string without validating it.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.text.InputFilter;
import android.text.Spanned;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.NumberUtils;

public class MaskInputFilter implements InputFilter{
	
	/**
	 * Mask symbols, one per allowed input position; character i of the field's text is checked
	 * against charMasks[i].
	 */
	private char[] charMasks = null;
	
	/**
	 * Mask length, which is also the longest text the filter accepts.
	 */
	private int maxInput = 0;
	
	/**
	 * Values for setType; of these, only KEY_SYSTEM_TYPE changes filter's result, by accepting the
	 * edit as typed without case adjustment.
	 */
	public static final int KEY_SYSTEM_TYPE = 1;
	
	public static final int KEY_DEFINE_TYPE = 0;
	
	/**
	 * Results of getKeyBoardType.
	 */
	public static final int KEY_BOARD_TYPE_SMALL = 1;
	
	public static final int KEY_BOARD_TYPE_LARGE = 2;
	
	public static final int KEY_BOARD_TYPE_SYSTEM = 3;
	
	public static final int KEY_BOARD_TYPE_SMALL_DIGTAL_DEC = 4;
	
	public static final int KEY_BOARD_TYPE_SMALL_DIGTAL_HEX = 5;
	
	/**
	 * check EditText by digital
	 */
	private boolean checkByDigit = false;
	
	/**
	 * check EditText by letter
	 */
	private boolean checkByLetter = false;
	
	/**
	 * Stays 0, equal to KEY_DEFINE_TYPE, until setType is called.
	 */
	private int type;
	/**
	 * When the digital input, maximum value
	 */
	private double doubleMaxValue;
	
	/**
	 * Upper bound for the string comparison in checkByLetter, set from the three-argument
	 * constructor.
	 */
	private String strMaxValue; 
	
	/**
	 * Mask symbols	
	 */
	private static final char	 
	
		MASK_0 = '0',
	
		MASK_9 = '9',
	
		MASK_A = 'A',
	
		MASK_a = 'a',
	
		MASK_L = 'L',
	
		MASK_I = 'I',
		
		MASK_LOWER_CASE = '<',
		
		MASK_UPPER_CASE = '>',
		
		MASK_X = 'X',
		
		MASK_H = 'H',
		
		MASK_F = 'F',
		
		MASK_S = 'S',
		
		MASK_T = 'T',
		
		MASK_M = 'M',
		
		MASK_P = 'P',
		
		MASK_ASK = '?',
		
		MASK_NUM = '#',
		
		MASK_B = 'B',
		
		MASK_ADD = '&';
	
	/**
	 * Mask only; both check flags are false, so no bound is tested.
	 */
	public MaskInputFilter(String masks){
		super();
		charMasks = masks.toCharArray();
		maxInput = charMasks.length;
		checkByDigit = false;
		checkByLetter = false;
		this.strMaxValue = "";
		this.doubleMaxValue = 0;
	}
	
	/**
	 * Stores a numeric maximum for the digit branch of checkMaxMin, with checkByDigit left false.
	 */
	public MaskInputFilter(String masks,double maxValue){
		super();
		charMasks = masks.toCharArray();
		maxInput = charMasks.length;
		checkByDigit = false;
		checkByLetter = false;
		this.doubleMaxValue = maxValue;
	}
	
	/**
	 * Turns on the letter check: after each edit the whole case-adjusted text must sort at or
	 * before maxValue.
	 */
	public MaskInputFilter(String masks,String minValue,String maxValue){
		super();
		charMasks = masks.toCharArray();
		maxInput = charMasks.length;
		checkByDigit = false;
		checkByLetter = true;
		this.strMaxValue = maxValue;
	}
		
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Small when every mask symbol is one of 0, 9, #, H, X, M or S; otherwise system if any &
	 * appears, else large. For example "HH" gives small, "A9" large and "A&" system; an empty mask
	 * counts as all-small.
	 */
	public static int getKeyBoardType(char[] charMasks)
	{
		int keyBoardType = KEY_BOARD_TYPE_SMALL;
		boolean isSystemInput = false;
		int smallInputCount = 0;
		for(int i = 0; i < charMasks.length; i++)
		{
			if(charMasks[i] == MaskInputFilter.MASK_0 || charMasks[i] == MaskInputFilter.MASK_9 || charMasks[i] == MaskInputFilter.MASK_NUM||charMasks[i] == MaskInputFilter.MASK_H
					|| charMasks[i] == MaskInputFilter.MASK_X|| charMasks[i] == MaskInputFilter.MASK_M|| charMasks[i] == MaskInputFilter.MASK_S)
			{
				smallInputCount++;
			}
			else if(charMasks[i] == MaskInputFilter.MASK_ADD)
			{
				isSystemInput = true;
			}
		}
		
		if(smallInputCount != charMasks.length)
		{
			if(isSystemInput)
			{
				keyBoardType = KEY_BOARD_TYPE_SYSTEM;
			}
			else {
				keyBoardType = KEY_BOARD_TYPE_LARGE;
			}
			
		}
		return keyBoardType;
	}

	/**
	 * Builds the text the field would hold after this edit (prefix up to dstart, the new
	 * characters, suffix from dend) and validates it from position 0. Returning "" drops the edit,
	 * null keeps it as typed, and any other sequence replaces the typed characters.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String strInput,strInputAll;
		strInput = source.subSequence(start, end).toString();
		CharSequence prefix = dest.subSequence(0, dstart);
		CharSequence suffix = dest.subSequence(dend, dest.length());
		strInputAll = prefix.toString() + strInput + suffix.toString();
		CharSequence returnParam = null;
		StringBuilder modifyStr = new StringBuilder();
		char currentVerifyChar;
		int currentMaskCount = 1;
		// currentMaskCount is i+1, so text longer than the mask is rejected before charMasks is
		// indexed past its end; with mask "99", the text "123" is rejected at i=2.
		for(int i = 0, te = strInputAll.toCharArray().length; i < te; i++) {
			if(currentMaskCount > maxInput) {
				returnParam = "";
				return returnParam;
			}
			currentVerifyChar = (strInputAll.toCharArray())[i];
			// Bit 0x100 of checkMask's result marks a valid character.
			if ((checkMask(charMasks[i], currentVerifyChar, modifyStr) & 0x100) == 0) {
				// When a deletion (empty source over a non-empty range) would leave invalid text,
				// returning the deleted span puts those characters back, so the delete has no
				// effect; an invalid insertion or replacement is dropped.
				if(dstart < dend)	{
					if( source.length() == 0) {
						returnParam = dest.subSequence(dstart, dend);
					}
					else {
						returnParam = "";
					}
				}
				else {
					returnParam = "";
				}
				return returnParam;
			}
			currentMaskCount++;
		}

		// modifyStr now holds the whole case-adjusted text, which must also pass the optional
		// bound.
		if(checkMaxMin(modifyStr.toString()))
		{
			if(type == KEY_SYSTEM_TYPE)
			{
				returnParam = null;
			}
			else {
				// end is 0 for a pure deletion, which needs no replacement text.
				if(end == 0)
				{
					returnParam=null;	
				}
				else {
					if(end > 0 && dest.length() != 0)
					{
						// Returns the adjusted inserted characters starting at dstart.
						// Example: 'b' typed at index 2 under mask "AAA" becomes "B".
						returnParam=modifyStr.subSequence(dstart, dstart + strInput.length());
					}
					else {
						// empty destination: replace with the whole case-adjusted text
						returnParam=modifyStr;
					}
					
				}
			}
			
		}
		else
		{
			returnParam="";
		}
		
		return returnParam;			
	}
	
	/**
	 * @param maskChar 
	 * @param currentChar 
	 * @return int valid result
	 */
	private static int checkMask(char maskChar, char currentChar, StringBuilder modifyStr) {
		// Tests one character against one mask symbol and appends it to modifyStr, converted where
		// the symbol demands a case; the result has bit 0x100 set when valid. Case changes use the
		// ASCII offset of 32, so 'b' (98) becomes 'B' (66).
		int returnResult = 0;
		boolean valid = true, added= false;
		switch(maskChar){
		case MASK_0:
			// 0 allows a digit, a sign or a decimal point.
			if(!(charIsNum(currentChar)||'-'==currentChar||'+'==currentChar||'.'==currentChar))
			{
				valid = false;
			}
			break;
			
		case MASK_B:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)||
					charIsNum(currentChar)||'-'==currentChar))
			{
				valid = false;
			}
			if(charIsLowerCase(currentChar)){
				currentChar -= 32;
			}
			break;
			
		case MASK_9:
			if(!(charIsNum(currentChar)||' '==currentChar))
			{
				valid = false;
			}
			break;

		case MASK_ASK:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)||
					' '==currentChar))
			{
				valid = false;
			}
			break;
			
		case MASK_NUM:
			if(!(charIsNum(currentChar)||'-'==currentChar||'+'==currentChar||' '==currentChar))
			{
				valid = false;
			}
			break;
			
		case MASK_A:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)||
					charIsNum(currentChar)))
			{
				valid = false;
			}
			if(charIsLowerCase(currentChar)){
				currentChar -= 32;
			}
			break;

		case MASK_a:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)||
					charIsNum(currentChar)||' '==currentChar))
			{
				valid = false;
			}
			if(charIsUpperCase(currentChar)){
				currentChar += 32;
			}
			break;
			
		case MASK_LOWER_CASE:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)))
			{
				valid = false;
			}
			if(charIsUpperCase(currentChar)){
				currentChar += 32;
			}
			break;
			
		case MASK_L:
			//must Letter
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)))
			{
				valid = false;
			}
			break;
			
		case MASK_ADD:
		case MASK_F:
			//any character is accepted
			break;
		case MASK_I:
			valid = charIsAscii(currentChar);
			break;

		case MASK_UPPER_CASE:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)))
			{
				valid = false;
			}
			if(charIsLowerCase(currentChar)){
				currentChar -= 32;
			}
			break;
			
		case MASK_X:
			// X accepts hex letters in either case, decimal digits or a space, and raises
			// lowercase letters; H below is the same without the space.
			if(!((MASK_A<=currentChar && MASK_F>=currentChar)||(MASK_a<=currentChar && 'f'>=currentChar)|| charIsNum(currentChar)||
					' '==currentChar))
			{
				valid = false;
			}
			if(charIsLowerCase(currentChar))
			{
				currentChar -= 32;
			}
			break;
			
		case MASK_H:
			if(!((MASK_A<=currentChar && MASK_F>=currentChar)||(MASK_a<=currentChar && 'f'>=currentChar)||
					charIsNum(currentChar)))
			{
				valid = false;
			}
			if(charIsLowerCase(currentChar))
			{
				currentChar -= 32;
			}
			break;
			
		case MASK_S:
			if(!(charIsNum(currentChar)))
			{
				valid = false;
			}
			break;
			
		case MASK_M:
			if(!(charIsNum(currentChar)||'-'==currentChar||'+'==currentChar))
			{
				valid = false;
			}
			break;
			
		case MASK_T:
			if(!(charIsLowerCase(currentChar)||charIsUpperCase(currentChar)||
					charIsNum(currentChar)))
			{
				valid = false;
			}
			break;
			
		case MASK_P:
			// P accepts only p, c, b or u in either case and stores it uppercase.
			if(!(('p' == currentChar)||('c' == currentChar)||('b' == currentChar)||('u' == currentChar) || 
					('P' == currentChar)||('C' == currentChar)||('B' == currentChar)||('U' == currentChar)))
			{
				valid = false;
			}
			if(charIsLowerCase(currentChar))
			{
				currentChar -= 32;
			}
			break;
			
		// An unknown mask symbol rejects the character.
		default: 
			valid = false;
		}
		
		// The character is appended even when invalid; filter stops at the first invalid one, so
		// modifyStr is only used when every character passes.
		modifyStr.append(currentChar);
		
		return returnResult | (valid ? 1 << 8 : 0) | (added ? 1 << 9 : 0);
	}

	private static boolean charIsNum(char digit) {
		return ('0' <= digit && '9' >= digit) ;
	}
	
	/**
	 * The inner tests examine the mask symbol itself, so '0' and '9' give "9", 'a' gives "a", '?'
	 * gives "?", and other symbols, including the letter symbols, <, > and #, give "A".
	 */
	public static String getSampleStringFromMaskChar(char maskChar){
		String strReturn = "A";
		switch(maskChar){
		case MASK_0:
		case MASK_9:
		case MASK_NUM:
		case MASK_S:
		case MASK_M:
			if(charIsNum(maskChar)) {
				strReturn = "9";
			}
			else if('-' == maskChar||'+'==maskChar||'.'==maskChar||' '==maskChar)
			{
				strReturn = new String(new char[]{ maskChar });
			}
			break;
			
		case MASK_LOWER_CASE:
		case MASK_a:
			if(charIsNum(maskChar)) {
				strReturn = "9";
			}
			else if(charIsLowerCase(maskChar)||charIsUpperCase(maskChar))
			{
				strReturn = "a";
			}
			else if(' '==maskChar){
				strReturn = new String(new char[]{ maskChar });
			}
			break;
		case MASK_ASK:
		case MASK_I:
		case MASK_T:
		case MASK_L:
			if(charIsLowerCase(maskChar)) {
				strReturn = "a";
			}
			else if(charIsUpperCase(maskChar))
			{
				strReturn = "A";
			}
			else if(MaskInputFilter.charIsNum(maskChar))
			{
				strReturn = "9";
			}
			else if(MASK_ASK == maskChar||' '==maskChar){
				strReturn = new String(new char[]{ maskChar });
			}
			break;
			
		case MASK_X:
		case MASK_UPPER_CASE:
		case MASK_A:
		case MASK_H:
		case MASK_B:
		case MASK_P:
			if(MaskInputFilter.charIsNum(maskChar)) {
				strReturn = "9";
			}
			else if(charIsLowerCase(maskChar)||charIsUpperCase(maskChar))
			{
				strReturn = "A";
			}
			else if(' '==maskChar || '-' == maskChar){
				strReturn = new String(new char[]{ maskChar });
			}
			break;
		
		case MASK_ADD:
		case MASK_F:
			// & and F give a wide glyph for Chinese, Japanese or Korean, a Cyrillic letter for
			// Russian, else "A".
			if(LanguageManager.isChineseLocale()||"jp".equals(LanguageManager.getCurrentLanguage()) || "kr".equals(LanguageManager.getCurrentLanguage())){
				strReturn = "中";
			}
			else if("ru".equals(LanguageManager.getCurrentLanguage())){
				strReturn = "б";
			}
			break;
		}
		
		return strReturn;
	}
	
	private static boolean charIsUpperCase(char upperCase) {
		return ('A' <= upperCase && 'Z' >= upperCase) ;
	}	
	
	private static boolean charIsLowerCase(char lowerCase) {
		return ('a' <= lowerCase && 'z' >= lowerCase) ;
	}
	
	private static boolean charIsAscii(char c){
		return c >=0 && 255 >=c;
	}
	
	/**
	 * Applies checkMask's case folding to a stored string without validating it; for example "ab"
	 * under mask "Aa" becomes "Ab". Returns "" for null or for text longer than the mask.
	 */
	public String checkUpperLowerCase(String str) {
		if(str == null || str.length() > maxInput) {
			return "";
		}
		
		char[] verifyCharArray = str.toCharArray();
		int length = str.length(); 
		for(int i = 0; i < maxInput && i < length; i++) {
			switch(charMasks[i]){
			case MASK_a:
			case MASK_LOWER_CASE:
				if(charIsUpperCase(verifyCharArray[i])) 
					verifyCharArray[i] += 32;
				break;
			case MASK_A:
			case MASK_B:
			case MASK_X:
			case MASK_UPPER_CASE:
			case MASK_H:	
				if(charIsLowerCase(verifyCharArray[i]))	
					verifyCharArray[i] -= 32;
				break;
			// P raises only its four accepted lowercase letters.
			case MASK_P:
				char c = verifyCharArray[i];
				if(('p' == c)||('c' == c)||('b' == c)||('u' == c)) 
					verifyCharArray[i] -= 32;
				break;
			default:
				break;
			}	
		}

		return new String(verifyCharArray);
	}
	
	/**
	 * 
	 * @param string can't be null
	 */
	private boolean checkMaxMin(String string) 
	{
		// Returns true when no bound applies. In the digit branch a lone "-" or "+" becomes "-0"
		// or "+0" before parsing, and any exception rejects the text.
		if(checkByDigit)
		{
			try {
				if(("-".equals(string) || "+".equals(string)) )
				{
					string = string + "0";
				}
				double value = NumberUtils.parseDouble(string, 0);
				if(value > doubleMaxValue)
				{
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
			catch (Exception e) {
				return false;
			}
		}
		else if(checkByLetter)
		{
			return this.checkByLetter(string);
		}
		return true;
	}
	
	private boolean checkByLetter(String string)
	{
		// Compares by char codes through String.compareTo: with maximum "B2", the text "B1" and
		// "B" pass and "C" fails.
		if(strMaxValue.compareTo(string) >= 0)
		{
			return true;
		}
		return false;
	}
}
