package de.ralvilor.bluelineimpl.core.helper;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IBinaryValue;
import com.sytavia.blueline.IBooleanValue;
import com.sytavia.blueline.IByteValue;
import com.sytavia.blueline.ICharacterValue;
import com.sytavia.blueline.IDateValue;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDoubleValue;
import com.sytavia.blueline.IFloatValue;
import com.sytavia.blueline.IIntegerValue;
import com.sytavia.blueline.ILongValue;
import com.sytavia.blueline.IQueryValueDescriptor;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.IShortValue;
import com.sytavia.blueline.IStringValue;
import com.sytavia.blueline.IValue;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.tools.SerDateFormat;
import de.ralvilor.bluelineimpl.tools.SerFormat;
import de.ralvilor.bluelineimpl.tools.SerFormatParser;
import de.ralvilor.bluelineimpl.tools.SerTimeFormat;
import de.ralvilor.shared.archiv.ArchivDescriptor;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Static helpers that map a descriptor's numeric type code (1 to 13) to the matching IValue
 * subinterface. The same mapping is repeated in every switch below, so a new type code must be
 * added to each of them.
 */
public class ValueDescriptorHelper {
	/**
	 * The default patterns apply only when the descriptor's format string is empty. The time
	 * pattern writes minutes as "nn", so "mm" in the date pattern stays free for the month.
	 */
	public static final String DEFAULT_DATEFORMAT = "yyyymmdd";
	public static final String DEFAULT_TIMEFORMAT = "hhnnss";
	public static final String DEFAULT_DATETIMEFORMAT = "yyyymmddhhnnss";
/**
 * Used to add a type safe value to a value descriptor. The type of value given must fit to the type of the descriptor.
 * @param valueDesc
 * @param value
 * @throws BlueLineException
 */
	public static void addValue(IValueDescriptor valueDesc, IValue value) throws BlueLineException {
		// A value whose runtime type does not fit the descriptor type fails the cast with
		// ClassCastException before anything is added. Codes 6, 7 and 8 all take an IDateValue.
		switch (valueDesc.getDescriptor().getType()) {
			case 1 :
				valueDesc.addValue((IShortValue) value);
				break;
			case 2 :
				valueDesc.addValue((IIntegerValue) value);
				break;
			case 3 :
				valueDesc.addValue((ILongValue) value);
				break;
			case 4 :
				valueDesc.addValue((IFloatValue) value);
				break;
			case 5 :
				valueDesc.addValue((IDoubleValue) value);
				break;
			case 6 :
			case 7 :
			case 8 :
				valueDesc.addValue((IDateValue) value);
				break;
			case 9 :
				valueDesc.addValue((ICharacterValue) value);
				break;
			case 10 :
				valueDesc.addValue((IStringValue) value);
				break;
			case 11 :
				valueDesc.addValue((IBooleanValue) value);
				break;
			case 12 :
				valueDesc.addValue((IByteValue) value);
				break;
			case 13 :
				valueDesc.addValue((IBinaryValue) value);
				break;
			// Type codes outside 1 to 13 are rejected without changing the descriptor.
			default :
				throw new BlueLineException("Invalid descriptor type found");
		}
	}
/**
 * Creates a IValueDescriptor with the preset data given in the parameters.
 * @param classFactory used to get instances of the needed classes
 * @param descriptor the descriptor used for the ValueDescriptor
 * @param values values the descriptor should hold at the moment
 * @return a new instance of IValueDescriptor holding the IDescriptor and the Values specified in parameters
 * @throws BlueLineException
 */
	public static IValueDescriptor createValueDescriptor(ISerClassFactory classFactory, IDescriptor descriptor, IValue[] values) throws BlueLineException {
		IValueDescriptor vDesc = classFactory.getValueDescriptorInstance(descriptor);
		setValues(vDesc, values);
		return vDesc;
	}
/**
 * Creates a IQueryValueDescriptor with the preset data given in the parameters.
 * @param classFactory used to get instances of the needed classes
 * @param descriptor the IDescriptor used for the ValueDescriptor
 * @param values values the descriptor should hold at the moment
 * @return a new instance of IQueryValueDescriptor holding the IDescriptor and the Values specified in parameters
 * @throws BlueLineException
 */
	public static IValueDescriptor createQueryValueDescriptor(ISerClassFactory classFactory, IDescriptor descriptor, IValue[] values) throws BlueLineException {
		IValueDescriptor vDesc = (IValueDescriptor) classFactory.getQueryValueDescriptorInstance(descriptor);
		setValues(vDesc, values);
		return vDesc;
	}
/**
 * Initializes the ValueDescriptor with theIValues provided in values. The values provided must match to the propably set descriptor type of this ValueDescriptor.
 * @param valueDescriptor
 * @param values
 * @return The given ValueDscriptor for convience reasons.
 * @throws BlueLineException
 */
	public static IValueDescriptor setValues(IValueDescriptor valueDescriptor, IValue[] values) throws BlueLineException {
		// Each branch copies into an array of the exact subinterface so that the matching typed
		// setValues overload is chosen.
		switch (valueDescriptor.getDescriptor().getType()) {
			case 1 :
				IShortValue sArray[] = new IShortValue[values.length];
				// System.arraycopy checks every element against the target component type, so a
				// value of the wrong kind throws ArrayStoreException. An empty input gives an
				// empty typed array, and a null array throws NullPointerException.
				System.arraycopy(values, 0, sArray, 0, values.length);
				valueDescriptor.setValues(sArray);
				break;
			case 2 :
				IIntegerValue iArray[] = new IIntegerValue[values.length];
				System.arraycopy(values, 0, iArray, 0, values.length);
				valueDescriptor.setValues(iArray);
				break;
			case 3 :
				ILongValue lArray[] = new ILongValue[values.length];
				System.arraycopy(values, 0, lArray, 0, values.length);
				valueDescriptor.setValues(lArray);
				break;
			case 4 :
				IFloatValue fArray[] = new IFloatValue[values.length];
				System.arraycopy(values, 0, fArray, 0, values.length);
				valueDescriptor.setValues(fArray);
				break;
			case 5 :
				IDoubleValue dArray[] = new IDoubleValue[values.length];
				System.arraycopy(values, 0, dArray, 0, values.length);
				valueDescriptor.setValues(dArray);
				break;
			case 6 :
			case 7 :
			case 8 :
				IDateValue dtArray[] = new IDateValue[values.length];
				System.arraycopy(values, 0, dtArray, 0, values.length);
				valueDescriptor.setValues(dtArray);
				break;
			case 9 :
				ICharacterValue cArray[] = new ICharacterValue[values.length];
				System.arraycopy(values, 0, cArray, 0, values.length);
				valueDescriptor.setValues(cArray);
				break;
			case 10 :
				IStringValue strArray[] = new IStringValue[values.length];
				System.arraycopy(values, 0, strArray, 0, values.length);
				valueDescriptor.setValues(strArray);
				break;
			case 11 :
				IBooleanValue bArray[] = new IBooleanValue[values.length];
				System.arraycopy(values, 0, bArray, 0, values.length);
				valueDescriptor.setValues(bArray);
				break;
			case 12 :
				IByteValue byteArray[] = new IByteValue[values.length];
				System.arraycopy(values, 0, byteArray, 0, values.length);
				valueDescriptor.setValues(byteArray);
				break;
			case 13 :
				IBinaryValue binArray[] = new IBinaryValue[values.length];
				System.arraycopy(values, 0, binArray, 0, values.length);
				valueDescriptor.setValues(binArray);
				break;
			default :
				throw new BlueLineException("Invalid descriptor type found");
		}
		// Returns the same instance that was passed in, not a copy.
		return valueDescriptor;
	}
/**
 * This method will create a new IValueDescriptor from valueDesc.
 * The copy is of the same kind (query or plain) and is filled with the values of the original ArchivDescriptor.
 * @param classFactory used to get instances of the needed classes
 * @param valueDesc
 * @return a new instance of an IValueDescritor holding all values in valueDesc.
 * @throws BlueLineException
 */
		public static IValueDescriptor createCopy(ISerClassFactory classFactory,IValueDescriptor valueDesc) throws BlueLineException{
			// The copy keeps the kind of the source: a query descriptor yields a query descriptor,
			// anything else a plain one.
			IValueDescriptor copy =  valueDesc instanceof IQueryValueDescriptor? classFactory.getQueryValueDescriptorInstance(valueDesc.getDescriptor()):classFactory.getValueDescriptorInstance(valueDesc.getDescriptor());
			// The values are read through ArchivDescriptor, so a source of any other class fails
			// this cast.
			setValues(copy,((ArchivDescriptor)valueDesc).getIValues());
			return copy;
		}
/**
 * Creates a IValue of the type as specified in the IDescriptor and initializes it with the value specified in value.
 * @param classFactory used to generate instances of the needed classes.
 * @param descriptor
 * @param value
 * @return the newly created and initialized IValue
 * @throws FormatException
 * @throws BlueLineException
 */
public static IValue createIValue(ISerClassFactory	classFactory,IDescriptor descriptor, String value) throws FormatException,BlueLineException{
	// The empty value instance comes from the factory by type code, and each branch then fills it
	// from the string.
	IValue ivalue = classFactory.getValueInstance(descriptor.getType());
	switch (descriptor.getType()) {
			case 1 :
				// NumberFormatException is turned into FormatException, including for out-of-range
				// input such as "40000".
				try{((IShortValue) ivalue).setValue(Short.parseShort(value));}
				catch(NumberFormatException nfX){throw new FormatException("Exception parsing descriptor value as short: "+value);}				
				break;
			case 2 :
				try{((IIntegerValue) ivalue).setValue(Integer.parseInt(value));}
				catch(NumberFormatException nfX){throw new FormatException("Exception parsing descriptor value as integer (CORBA long): "+value);}			
				break;
			case 3 :
				try{((ILongValue) ivalue).setValue(Long.parseLong(value));}
				catch(NumberFormatException nfX){throw new FormatException("Exception parsing descriptor value as long (CORBA longlong): "+value);}	
				break;
			case 4 :
				try{((IFloatValue) ivalue).setValue((new Float(value)).floatValue());}
				catch(NumberFormatException nfX){throw new FormatException("Exception parsing descriptor value as float: "+value);}				
				break;
			case 5 :
				try{((IDoubleValue) ivalue).setValue((new Double(value)).doubleValue());}
				catch(NumberFormatException nfX){throw new FormatException("Exception parsing descriptor value as double: "+value);}
				break;
			case 6 :
				String dateFormat = descriptor.getFormat().getFormatString();
				// An empty format string falls back to DEFAULT_DATEFORMAT. The same rule holds for
				// the time and date-time branches.
				if(dateFormat.equals(""))dateFormat = DEFAULT_DATEFORMAT;
				try {
					SerFormatParser parser = new SerFormatParser(dateFormat);
					parser.parseString(value);
					// Only the first date item of the parsed format is used. Returning here skips
					// the shared return at the end of the method.
					for(int i=0;i<parser.length();i++)
					{
						SerFormat item = parser.get(i);
						if(item instanceof SerDateFormat)
						{
							((IDateValue) ivalue).setValue(((SerDateFormat)item).getDate());
							return ivalue;
						}
					}
					// Reached when the format, even after parsing succeeds, holds no date item.
					throw new FormatException("No date found in: "+value+" format: "+dateFormat);
				} catch (ParseException pX) {throw new FormatException("Exception parsing descriptor value : "+value+" format: "+dateFormat);}				
			case 7 :
				String timeFormat = descriptor.getFormat().getFormatString();
				if(timeFormat.equals(""))timeFormat = DEFAULT_TIMEFORMAT;
				try {
					SerFormatParser parser = new SerFormatParser(timeFormat);
					parser.parseString(value);
					for(int i=0;i<parser.length();i++)
					{
						SerFormat item = parser.get(i);
						// Only the first time item counts, and its date is stored unchanged.
						if(item instanceof SerTimeFormat)
						{
							((IDateValue) ivalue).setValue(((SerTimeFormat)item).getDate());
							return ivalue;
						}
					}
					throw new FormatException("No time found in: "+value+" format: "+timeFormat);
				} catch (ParseException pX) {throw new FormatException("Exception parsing time descriptor value : "+value+" format: "+timeFormat);}				
			case 8 :
				String datetimeFormat = descriptor.getFormat().getFormatString();
				if(datetimeFormat.equals(""))datetimeFormat = DEFAULT_DATETIMEFORMAT;
				try {
					SerFormatParser parser = new SerFormatParser(datetimeFormat);
					parser.parseString(value);
					Date dtDate = null;
					SerTimeFormat dtTime = null;
					
					// Items of other types are ignored. If a format holds several date or time
					// items, the last one of each kind wins.
					for(int i=0;i<parser.length();i++)
					{
						SerFormat item = parser.get(i);
						// 4 = date part, 5 = time part
						switch(item.getType())
						{
							case 4:dtDate=((SerDateFormat)item).getDate();break;
							case 5:dtTime=(SerTimeFormat)item;break;
						}
					}
					// The date part is required and the time part is optional. Without a time
					// item, the value keeps whatever time of day the parsed date carries.
					if(dtDate==null)throw new FormatException("No date found in: "+value+" format: "+datetimeFormat);
					if(dtTime!=null)
					{
						// The calendar uses the default time zone. Only hour, minute and second
						// are replaced, so the day and the milliseconds come from the parsed date.
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(dtDate);
						calendar.set(Calendar.HOUR_OF_DAY,dtTime.get(2));
						calendar.set(Calendar.MINUTE,dtTime.get(4));
						calendar.set(Calendar.SECOND,dtTime.get(6));
						dtDate = calendar.getTime();
					}
					((IDateValue) ivalue).setValue(dtDate);
					break;
				} catch (ParseException pX) {throw new FormatException("Exception parsing time descriptor value : "+value+" format: "+datetimeFormat);}				
			case 9 :
				// Exactly one character is accepted, so an empty string is rejected as well.
				if(value.length()!=1)throw new FormatException("Exception converting a descriptor value to Character. String has not a length of 1: "+value);
				((ICharacterValue) ivalue).setValue(value.charAt(0));
				break;
			case 10 :
				((IStringValue) ivalue).setValue(value);
				break;
			case 11 :
				((IBooleanValue) ivalue).setValue(Boolean.valueOf(value).booleanValue());
				break;
			case 12 :
				// Octets must lie in the byte range -128 to 127, so "200" fails here.
				try{((IByteValue) ivalue).setValue(Byte.parseByte(value));}
				catch(NumberFormatException nfX){throw new FormatException("Exception parsing descriptor value as octet: "+value);}				
				break;
			case 13 :
				// TODO was ist mit binary?
				value.getBytes();
				break;
			default :
				throw new BlueLineException("Invalid descriptor type found");
		}

	return ivalue;	
	}
/**
 * As createIValue(...) creates a IValue array with a length as big as values.
 * @param classFactory
 * @param descriptor
 * @param values
 * @return a array of for descriptor valid values
 * @throws FormatException
 * @throws BlueLineException
 */
public static IValue[] createIValues(ISerClassFactory	classFactory,IDescriptor descriptor, String values[]) throws FormatException,BlueLineException{
	// The conversion is all-or-nothing: the first string that fails throws, and no partly filled
	// array is returned.
	IValue[] ivalues = new IValue[values.length];
	for(int i=0;i<ivalues.length;i++)
	{
		ivalues[i]=createIValue(classFactory,descriptor,values[i]);
	}
	return ivalues;
}
/**
 * Creates an array of strings from the given values.
 * @param descriptor
 * @param values
 * @return a array of strings corresponding to the given values
 * @throws FormatException
 */
	public static String[] toString(IDescriptor descriptor, IValue[] values) throws FormatException {
		// The result always has the same length as values, so an empty input returns an empty
		// array.
		String[] strings = new String[values.length];

		switch (descriptor.getType()) {
			case 1 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((IShortValue) values[i]).getValue());
				return strings;
				
			case 2 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((IIntegerValue) values[i]).getValue());
				return strings;
				
			case 3 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((ILongValue) values[i]).getValue());
				return strings;
				
			case 4 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((IFloatValue) values[i]).getValue());
				return strings;
				
			case 5 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((IDoubleValue) values[i]).getValue());
				return strings;
			case 6 :
				String dateFormat = descriptor.getFormat().getFormatString();
				if(dateFormat.equals(""))dateFormat = DEFAULT_DATEFORMAT;
				try {
					SerFormatParser parser = new SerFormatParser(dateFormat);
					// One formatter is built from the format and reused for every value.
					SerDateFormat dateFormatter = new SerDateFormat(dateFormat);
					for(int i=0;i<values.length;i++)strings[i] = dateFormatter.format(((IDateValue) values[i]).getValue());
					return strings;
				} catch (ParseException pX) {throw new FormatException("Exception displaying Date as IValue format: "+dateFormat);}
				
			case 7 :
				String timeFormat = descriptor.getFormat().getFormatString();
				if(timeFormat.equals(""))timeFormat = DEFAULT_TIMEFORMAT;
				try {
					SerTimeFormat timeFormatter = new SerTimeFormat(timeFormat);
					for(int i=0;i<values.length;i++)strings[i] = timeFormatter.format(((IDateValue) values[i]).getValue());
					return strings;
				} catch (ParseException pX) {throw new FormatException("Exception displaying time as IValue format: "+timeFormat);}
			case 8 :
				String datetimeFormat = descriptor.getFormat().getFormatString();
				if(datetimeFormat.equals(""))datetimeFormat = DEFAULT_DATETIMEFORMAT;
				try {
					for(int k=0;k<values.length;k++)
					{
						// A fresh parser is built per value because its items are given this
						// value's date before formatting.
						SerFormatParser parser = new SerFormatParser(datetimeFormat);
						Date datetime = ((IDateValue) values[k]).getValue();
						// A null date leaves its entry in the result as null rather than an empty
						// string.
						if(null != datetime)
						{
							for(int i=0;i<parser.length();i++)
							{
								SerFormat item = parser.get(i);
								// 4 = date part, 5 = time part
								switch(item.getType())
								{
									case 4:((SerDateFormat)item).setDate(datetime);break;
									case 5:((SerTimeFormat)item).setDate(datetime);break;
								}
							}
							StringBuffer dateTimeBuffer = new StringBuffer();
							parser.format(dateTimeBuffer);
							strings[k] = (dateTimeBuffer.toString());
						}
					}
					return strings;
				} catch (ParseException pX) {throw new FormatException("Exception parsing time descriptor value. format: "+datetimeFormat);}				
			case 9 :
				for (int i = 0; i < values.length; i++)strings[i] = String.valueOf(((ICharacterValue) values[i]).getValue());
				return strings;
				
			case 10 :
				for (int i = 0; i < values.length; i++)
					strings[i] = ((IStringValue) values[i]).getValue();
				return strings;
				
			case 11 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((IBooleanValue) values[i]).getValue());
				return strings;
				
			case 12 :
				for (int i = 0; i < values.length; i++)
					strings[i] = String.valueOf(((IByteValue) values[i]).getValue());
				return strings;
				
			case 13 :
				for (int i = 0; i < values.length; i++)
					strings[i] = new String(((IBinaryValue) values[i]).getValue());
				return strings;
				
			default :
				throw new FormatException("Invalid descriptor type.");
		}
	}
/**
 * Returns a string representation of the given value
 * @param descriptor describes the given IValue
 * @param value 
 * @return string representation of the given value
 * @throws FormatException
 */
	public static String toString(IDescriptor descriptor, IValue value) throws FormatException{
		// The single value goes through the array version, so it follows the same per-type rules
		// and exceptions.
		IValue[] values = new IValue[1];
		values[0]=value;
		String[] strings = toString(descriptor,values);
		return strings[0];
	}
}
