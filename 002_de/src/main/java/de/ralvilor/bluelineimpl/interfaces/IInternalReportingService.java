/*
 * Extends the public reporting service with factory methods for charts, chart dimensions, queries
 * and query components, plus a bulk delete for queries. The parameter types nest: a chart takes an
 * array of dimensions, and a query takes lists of components and of charts. Building a full query
 * from scratch therefore goes bottom-up, creating dimensions, then charts and components, then the
 * query itself. Every member declares BlueLineException.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.reporting.IReportingChart;
import com.sytavia.blueline.reporting.IReportingChartDimension;
import com.sytavia.blueline.reporting.IReportingQuery;
import com.sytavia.blueline.reporting.IReportingQueryComponent;
import com.sytavia.blueline.reporting.IReportingService;
import com.sytavia.blueline.reporting.ReportingChartDimensionType;
import com.sytavia.blueline.reporting.ReportingChartExecutionType;
import com.sytavia.blueline.reporting.ReportingChartType;
import com.sytavia.blueline.reporting.ReportingChartUnit;
import com.sytavia.blueline.reporting.ReportingQueryComponentSubType;
import com.sytavia.blueline.reporting.ReportingQueryComponentType;
import com.sytavia.blueline.reporting.ReportingQueryDatabaseUsageType;
import com.sytavia.blueline.reporting.ReportingQueryExecutionType;
import com.sytavia.blueline.reporting.ReportingQueryPartitionUsageType;
import com.sytavia.blueline.reporting.ReportingQueryStatus;
import com.sytavia.blueline.reporting.ReportingQueryTimeWindowDateFormat;
import com.sytavia.blueline.reporting.ReportingQueryTimeWindowStepSize;
import com.sytavia.blueline.reporting.ReportingQueryType;
import com.sytavia.blueline.reporting.ReportingServiceLicenceType;
import com.sytavia.blueline.reporting.ReportingServiceTimeUnit;

import java.util.Date;
import java.util.List;

public interface IInternalReportingService
  extends IReportingService {
	/**
	 * Besides the dimension array, takes a chart type, a title, an execution type, an int sort
	 * order and a session data string.
	 */
	public IReportingChart createReportChart(ReportingChartType chartType, 
											 String title, 
											 ReportingChartExecutionType executionType, 
											 int sortOrder, 
											 String sessionData, 
											 IReportingChartDimension[] reportingChartDimensions) throws BlueLineException;
	/**
	 * The scope is an IDescriptor, and the x and y axes each take their own ReportingChartUnit.
	 */
	public IReportingChartDimension createReportChartDimension(ReportingChartDimensionType dimensionType, 
															   IDescriptor scope, 
															   String name, 
															   ReportingChartUnit xUnit, 
															   ReportingChartUnit yUnit) throws BlueLineException;
	/**
	 * Takes twenty-seven positional arguments; the time window start and end each come as both a
	 * Date and a String, and queryType2 is a String beside the ReportingQueryType queryType.
	 * Adjacent parameters of one type, such as the four leading Strings or the Date and String
	 * pairs, can be swapped without a compile error, so keep the order when calling.
	 */
	public IReportingQuery createReportingQuery(String queryName, 
												String queryDescription, 
												String parentOADName, 
												String parentOADSubName, 
												boolean queriesForAll, 
												ReportingServiceLicenceType licenceType, 
												ReportingQueryStatus queryStatus, 
												int userId, 
												String sessionData, 
												ReportingQueryExecutionType executionType, 
												ReportingQueryDatabaseUsageType databaseUsageType, 
												List<String> subOADs, 
												String queryType2, 
												ReportingQueryType queryType, 
												List<IReportingQueryComponent> queryComponents, 
												ReportingQueryPartitionUsageType partitionUsageType, 
												ReportingQueryTimeWindowDateFormat timeWindowDateFormat, 
												ReportingQueryTimeWindowStepSize timeWindowStepSize, 
												Date timeWindowManualStart, 
												String timeWindowManualStartString, 
												Date timeWindowManualEnd, 
												String timeWindowManualEndString, 
												int timeWindowFixedStepSlider, 
												ReportingServiceTimeUnit timeWindowFixedStepUnit, 
												List<IReportingChart> associatedReportCharts, 
												String queryConfig, 
												String headerConfig) throws BlueLineException;
	/**
	 * A component is built from a type, a subtype and a single string value.
	 */
	public IReportingQueryComponent createReportingQueryComponent(ReportingQueryComponentType queryComponentType, 
																  ReportingQueryComponentSubType subtype, 
																  String value) throws BlueLineException;
	/**
	 * Varargs, so callers may pass one query, several, or an array; a call with no arguments also
	 * compiles.
	 */
	public void deleteReportingQueries(IReportingQuery... reportingQueries) throws BlueLineException;
}
