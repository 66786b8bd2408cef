/*
 * Builds a full-text query expression from the descriptor's string values: one sub-expression per
 * non-blank value, joined by AND or OR. Each value is first handed to the value parser as an
 * attribute comparison. If parsing throws, a CONTAINS or EXACT expression chosen by the search
 * mode is built instead. setOperator and setSearchMode affect only later calls to getExpression.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.IQueryExpression;
import com.sytavia.blueline.IVerityQueryValueDescriptor;

import de.ralvilor.bluelineimpl.valueParser.parser;
import de.ralvilor.shared.expression.IAttribute;
import de.ralvilor.shared.expression.IntValue;
import de.ralvilor.shared.expression.Relation;
import de.ralvilor.shared.expression.StringAttribute;
import de.ralvilor.shared.util.Tools;

import java.io.StringReader;

public class VerityQueryValueDescriptor extends QueryValueDescriptor implements IVerityQueryValueDescriptor
{
   /**
    * True selects CONTAINS for the fallback expression; false selects EXACT.
    */
   private boolean searchMode = true;
   //0 = AND, 1 = OR
   private int logOperator = 0;

   public VerityQueryValueDescriptor(IClassicImplDescriptor descriptor)
   {
      super(descriptor);
   }

   public void setSearchMode(boolean searchMode)
   {
      this.searchMode = searchMode;
   }

   public int getOperator()
   {
      return logOperator;
   }

   /**
    * Any value other than 0 or 1 throws a BlueLineException and keeps the previous operator.
    */
   public void setOperator(int operator) throws BlueLineException
   {
      if (operator==0 || operator==1)
         logOperator = operator;
      else
         throw new BlueLineException("Operator must be AND or OR");
   }

   private IQueryExpression getExpressionForSingleValue(String descIdf, String value)
   {
      // Doubling single quotes keeps the value inside the quoted literal of the fallback, so it's
      // becomes it''s.
      String vqs = Tools.replaceString(value, "'", "''");
      IQueryExpression tmp;
		try
		{
			// The parser input is the identifier, the letter f, an equals sign and the escaped
			// value; any exception leads to the fallback below.
			tmp = parser.parse(new StringReader(descIdf + "f=" + vqs));			
		} catch (Exception e)
      {
         String operator;
         if (searchMode)
            operator = "CONTAINS";
         else
            operator = "EXACT";
         // The fallback wraps the CONTAINS or EXACT call as a greater-than-zero comparison.
         tmp = new BLRegularExpression(new StringAttribute(" "+operator+"(" + descIdf + ",'"+vqs+"')"), new IntValue(0), Relation.GT.getContentAsString());
      }
      return tmp;
   }

   public IQueryExpression getExpression() throws BlueLineException
   {
      String[] values = getStringValues();
      IQueryExpression result = null;

      IAttribute attr;
      // Id 0000 maps to the attribute *, and any other id gets the 0200: prefix.
      if (getId().equals("0000"))
      {
         attr = new StringAttribute("*");
      }
      else
         attr = new StringAttribute("0200:" + getId());

      String descIdf = attr.getContentAsString();
      RALVILORClassFactory factory = new RALVILORClassFactory();
      for (int i = 0; i < values.length; i++)
      {
         // Blank values are skipped, so if every value is blank the result stays null.
         if (values[i]==null || values[i].trim().length()==0)
            continue;
      
         IQueryExpression tmp = getExpressionForSingleValue(descIdf, values[i]);

         // Values nest from left to right: values a, b and c give op(op(a, b), c).
         if (result == null)
            result = tmp;
         else
            result = factory.getExpressionInstance(result, tmp, logOperator);
      }
      return result;
   }

}
