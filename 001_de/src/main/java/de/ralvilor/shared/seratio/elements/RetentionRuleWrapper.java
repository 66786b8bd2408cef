/*
 * Reads one row of retention configuration, namely an id, an active flag and an XML document, and
 * turns each RETENTION_RULE element found inside RETENTION_RULES into a RetentionRule exposed
 * through getRetentionRules. getAttributeList supplies the select columns in the order
 * setAttributeValues reads them by position, so both must change together. During parsing, bad
 * dates, units or counts are logged and skipped one value at a time, while a MetaDataException
 * from parsing the whole text leaves an empty rule array. The private helper getStringFromElement
 * extracts the text of the NAME and DESCRIPTION children.
 */
package de.ralvilor.shared.seratio.elements;

import com.sytavia.blueline.IRetentionRule;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.intuitivMetaData.implementation.IntuitivMetaData;

import de.ralvilor.bluelineimpl.RetentionRule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Repräsentiert die Retentionsregeln, die als XML in der Datenbank abgelegt sind.
 *
 */
public class RetentionRuleWrapper
{
    /**
     * Tabellenname für die Retentionsregeln
     */
    public static final String DEF_TABLE =
            "RETENTIONRULES";

    /**
     * Spaltennamen.
     */
    public static final String COL_DBID =
            "RETENTIONRULES_DBID";

    public static final String COL_ACTIVE =
            "RETENTIONRULES_ACTIVE";

    public static final String COL_RULES =
            "RETENTIONRULES_RULES";

    /**
     * START and END attributes must be in year-month-day form, e.g. "2030-12-31".
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String dbid;
    private boolean active;
    private String rulesString;
    /**
     * Built from rulesString by setAttributeValues; null until that method has run, and empty
     * after a failed parse.
     */
    private IRetentionRule[] rules;

    private static Logger log = Logger.getLogger(RetentionRuleWrapper.class);


    /*
     * Liefert den Text des letzten Textknotens der Unterelemente mit dem angegebenen Namen.
     */
    private String getStringFromElement(Element element, String subelement)
    {
        // The search covers all descendants named subelement, not only direct children. Each
        // direct text child overwrites the result, so the last text node of the last match is
        // returned, or null when no match has text. Example: <NAME>Invoices</NAME> returns
        // "Invoices".
        String value = null;
        NodeList nl = element.getElementsByTagName(subelement);
        for (int k=0; k < nl.getLength(); k++)
        {
            Element node = (Element)nl.item(k);
            NodeList n = node.getChildNodes();
            for (int i=0; i<n.getLength(); i++)
            {
                Node nd = n.item(i);
                if (nd.getNodeType() == Node.TEXT_NODE)
                {
                    value = nd.getNodeValue();
                }
            }
        }
        return value;
    }


    public void setAttributeValues(ResultSet rs) throws SQLException
    {
        Date date;

    	int index = 1;

        // Columns are read by position in the order given by getAttributeList: the id, then the
        // active flag, then the rules XML.
        this.dbid = rs.getString(index++);
        String activeString = rs.getString(index++);
        // Only "Y" in either case counts as active; "N", any other text and null give false.
        this.active = "Y".equalsIgnoreCase(activeString);
        rulesString = rs.getString(index++);
        log.debug("Retention Rules read: "+rulesString);

		try
        {
			Vector retentionRules = new Vector();

            Document doc = IntuitivMetaData.parseDocument(rulesString, true);
            // getElementsByTagName searches all descendants, so rules from every RETENTION_RULES
            // element in the document are gathered into one list in document order.
            NodeList rulesList = doc.getElementsByTagName("RETENTION_RULES");
            if (rulesList != null && rulesList.getLength()>0)
            {
                for (int i=0; i<rulesList.getLength(); i++)
                {
                    Element rulesElement = (Element)rulesList.item(i);
                    NodeList ruleList = rulesElement.getElementsByTagName("RETENTION_RULE");
                    if (ruleList != null && ruleList.getLength()>0)
                    {
                        for (int j=0; j<ruleList.getLength(); j++)
                        {
                        	RetentionRule rule = new RetentionRule();
                            String value;
                            Element ruleElement = (Element)ruleList.item(j);
                            rule.setId(ruleElement.getAttribute("ID"));
                            // USE_DOC_DATE is true only for the exact text "1"; a missing
                            // attribute or "true" gives false.
                            rule.setUseDocumentDate("1".equals(ruleElement.getAttribute("USE_DOC_DATE")));
                            rule.setName(getStringFromElement(ruleElement, "NAME"));
                            rule.setDescription(getStringFromElement(ruleElement, "DESCRIPTION"));
                            NodeList nl = ruleElement.getElementsByTagName("VALIDITY_PERIOD");
                            // If a rule holds several VALIDITY_PERIOD elements, each overwrites
                            // the dates set by the one before, so the last period with a non-blank
                            // date wins. A blank or missing START or END leaves that date
                            // untouched, and an unparsable one is logged and skipped without
                            // dropping the rule.
                            for (int k=0; k < nl.getLength(); k++)
                            {
                                Element node = (Element)nl.item(k);
                                value = node.getAttribute("END");
                                if (value != null && value.trim().length() > 0)
                                {
                                    try
                                    {
										date = sdf.parse(value);
                                        rule.setValidTo(date);
                                    }
									catch (ParseException e)
                                    {
										log.error("Wrong end date for retention rule: "+value, e);
                                    }
                                }
                                value = node.getAttribute("START");
                                if (value != null && value.trim().length() > 0)
                                {
                                    try
                                    {
										date = sdf.parse(value);
                                        rule.setValidFrom(date);
                                    }
									catch (ParseException e)
                                    {
										log.error("Wrong start date for retention rule: "+value, e);
                                    }
                                }
                            }
                            // Einheiten der Dauer: 0 = Jahr, 1 = Monat, 2 = Tag
                            nl = ruleElement.getElementsByTagName("MINIMUM_DURATION");
                            // Each DURATION sets unit, count and rounding, and with several the
                            // last wins. Example: UNIT="MONTH" VALUE="6" gives unit 1 and count 6.
                            // An unknown unit or a non-numeric VALUE is logged and leaves that
                            // property as it was, while rounding is set to 0 regardless.
                            for (int k=0; k < nl.getLength(); k++)
                            {
                                Element node = (Element)nl.item(k);
                                NodeList l = node.getElementsByTagName("DURATION");
                                for (int m=0; l!=null && m<l.getLength(); m++)
                                {
                                    Element dur = (Element)l.item(m);
                                    value = dur.getAttribute("UNIT");
                                    if ("DAY".equalsIgnoreCase(value))
                                    {
                                        rule.setMinDurationUnit(2);
                                    }
                                    else if ("MONTH".equalsIgnoreCase(value))
                                    {
                                        rule.setMinDurationUnit(1);
                                    }
                                    else if ("YEAR".equalsIgnoreCase(value))
                                    {
                                        rule.setMinDurationUnit(0);
                                    }
                                    else
                                    {
                                        log.error("Invalid value for minimum duration unit: "+value);
                                    }
                                    value = dur.getAttribute("VALUE");
                                    try
                                    {
										Integer intValue = new Integer(value);
                                        rule.setMinDurationCount(intValue);
                                    }
									catch (NumberFormatException e)
                                    {
										log.error("Invalid value for minimum duration value: "+value);
                                    }
                                    rule.setMinDurationRounding(0);
                                }
                            }
                            // Same mapping as the minimum duration: UNIT="YEAR" VALUE="10" gives
                            // the maximum a unit of 0 and a count of 10.
                            nl = ruleElement.getElementsByTagName("MAXIMUM_DURATION");
                            for (int k=0; k < nl.getLength(); k++)
                            {
                                Element node = (Element)nl.item(k);
                                NodeList l = node.getElementsByTagName("DURATION");
                                for (int m=0; l!=null && m<l.getLength(); m++)
                                {
                                    Element dur = (Element)l.item(m);
                                    value = dur.getAttribute("UNIT");
                                    if ("DAY".equalsIgnoreCase(value))
                                    {
                                        rule.setMaxDurationUnit(2);
                                    }
                                    else if ("MONTH".equalsIgnoreCase(value))
                                    {
                                        rule.setMaxDurationUnit(1);
                                    }
                                    else if ("YEAR".equalsIgnoreCase(value))
                                    {
                                        rule.setMaxDurationUnit(0);
                                    }
                                    else
                                    {
                                        log.error("Invalid value for maximum duration unit: "+value);
                                    }
                                    value = dur.getAttribute("VALUE");
                                    try
                                    {
										Integer intValue = new Integer(value);
                                        rule.setMaxDurationCount(intValue);
                                    }
									catch (NumberFormatException e)
                                    {
										log.error("Invalid value for maximum duration value: "+value);
                                    }
                                    rule.setMaxDurationRounding(0);
                                }
                            }
                            // The rule is kept even when some of its dates or durations failed to
                            // parse, so callers may see rules with those properties unset.
                            log.info("Retention rule parsed: "+rule);
                            retentionRules.addElement(rule);
                        }
                    }
                }
            }
            // The Vector is copied into a typed array; with no RETENTION_RULE elements the array
            // is empty.
            rules = new IRetentionRule[retentionRules.size()];
            retentionRules.copyInto(rules);
        }
        catch (MetaDataException e)
        {
			log.error("Error reading retention rules", e);
            // A document that cannot be parsed yields no rules, while dbid and active keep the
            // values already read from this row.
            rules = new RetentionRule[0];
        }
    }


    /**
     * The column order here must match the positional reads in setAttributeValues: DBID at 1,
     * ACTIVE at 2 and RULES at 3.
     */
    public static String getAttributeList()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(COL_DBID);
        sb.append(", " + COL_ACTIVE);

        sb.append(", "+COL_RULES);

        return sb.toString();
    }

    /**
     * @return the active
     */
    public boolean isActive()
    {
        return this.active;
    }

    /**
     * @return the dbid
     */
    public String getDbid()
    {
        return this.dbid;
    }

    public IRetentionRule[] getRetentionRules()
    {
        // Returns the stored array itself, not a copy; null if setAttributeValues has not been
        // called.
        return rules;
    }
}
