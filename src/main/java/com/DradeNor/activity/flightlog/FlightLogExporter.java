/*
 * Writes a flight log as a landscape A4 PDF table into the briefing pack's documents folder and
 * reports the outcome as a pair of success flag and file. exportInPDF checks its inputs and builds
 * a twelve-column table with one header row and one row per FlightLogPoint. It then appends a
 * footer line with a linked chunk, the user's name and the export time. Cell text comes from
 * FlightLogUtils formatters, and every cell is styled by getHeaderCell or getTableCell, which
 * share padding, border width and border colour. The fonts, colours and UTC date format are shared
 * static state.
 */
package com.DradeNor.activity.flightlog;

import lorrevio.App;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.DradeNor.R;
import com.DradeNor.database.model.flightLog.FlightLogPoint;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import utils.LogUtils;
import utils.StringUtil;
import utils.UserInfo;
import utils.Utils;

public class FlightLogExporter
{
    public static final String TAG = FlightLogExporter.class.getSimpleName();

    /**
     * Filled in order with departure code, destination code, scheduled date and scheduled time,
     * giving names like FlightLog_AAA-BBB_<date>_<time>.pdf, so exporting the same route and
     * schedule again targets the same file.
     */
    public static final String FLIGHT_LOG_PDF_FILE_NAME= "FlightLog_%s-%s_%s_%s.pdf";

    /**
     * Used only for the footer timestamp; the static block below pins it to UTC so the printed
     * time does not depend on the device time zone.
     */
    public static final SimpleDateFormat SIMPLE_DATE_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);

    public static final Font TABLE_HEADER_FONT = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD, BaseColor.BLACK);
    public static final Font TABLE_ROW_FONT = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, BaseColor.BLACK);
    public static final Font HYPERLINK_FONT = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, BaseColor.BLUE);

    // #CCCCCC
    public static final BaseColor COLOR_BACKGROUND_HEADER = new BaseColor(204, 204, 204);
    // #EEEEEE
    public static final BaseColor COLOR_BACKGROUND_ROW_ODD = new BaseColor(238, 238, 238);
    // #FFFFFF
    public static final BaseColor COLOR_BACKGROUND_ROW_EVEN = new BaseColor(255, 255, 255);

    // #AAAAAA
    public static final BaseColor COLOR_BORDER = new BaseColor(170, 170, 170);

    static
    {
        SIMPLE_DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns (true, file) when the PDF was written and closed, and (false, null) on missing input
     * or any exception; the briefing pack id only selects the target folder.
     */
    public static Pair<Boolean, File> exportInPDF(@NonNull String briefingPackId, @NonNull List<FlightLogPoint> points,
                                                  @NonNull String departureCode, @NonNull String destinationCode,
                                                  @NonNull String flightScheduledDate, @NonNull String flightScheduledTime)
    {
        if(points == null)
        {
            LogUtils.LOGD(TAG, "Can't generate NFL. All the params are required.");
            return new Pair<>(false, null);
        }

        // An empty or null code, date or time ends the export before any file is touched.
        if(TextUtils.isEmpty(departureCode) || TextUtils.isEmpty(destinationCode) || TextUtils.isEmpty(flightScheduledDate) || TextUtils.isEmpty(flightScheduledTime))
        {
            LogUtils.LOGD(TAG, "All the params are required.");
            return new Pair<>(false, null);
        }
        OutputStream out = null;
        File pdfFile = null;
        try
        {
            Document document = new Document(PageSize.A4.rotate());

            pdfFile = new File(Utils.getBriefingPackDocsDir(briefingPackId),
                    String.format(Locale.US, FLIGHT_LOG_PDF_FILE_NAME, departureCode, destinationCode, flightScheduledDate, flightScheduledTime));

            // Any earlier export with the same name is removed first, so the result holds only
            // this run's content.
            if(pdfFile.exists())
            {
                pdfFile.delete();
            }

            out = new FileOutputStream(pdfFile);
            // Binding the writer before open() lets the document's content flow into the stream.
            PdfWriter.getInstance(document, out);
            document.open();

            // These are relative widths summing to 89, so the waypoint column gets 13/89, about
            // 14.6 percent of the full page width set below. The twelve entries match the twelve
            // header cells and the twelve cells added per data row.
            float[] columnWidths = { 13, 8, 7, 5, 7, 5, 7, 7, 5, 7, 8, 10 };
            PdfPTable table = new PdfPTable(columnWidths);
            table.setWidthPercentage(100);

            // Table header row
            table.addCell(getHeaderCell("WAYPOINT\nLAT/LON", Element.ALIGN_LEFT));
            table.addCell(getHeaderCell("AIRWAY", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("ALT\nMORA\nMEA", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("TAS\nGS", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("WIND\nTEMP\nISA", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("TRK\nHDG", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("LEG DIST\nTOT DIST", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("LEG\nETE", Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("ATE", Element.ALIGN_CENTER)); // ATE is "Actual time enroute" i.e. updated/actual ETE
            table.addCell(getHeaderCell("ATA\nETA", Element.ALIGN_CENTER));
            // The fuel header shows the initial fuel taken from the whole point list, above the
            // per-row values.
            String initialFuel = FlightLogUtils.getInitialFuel(points);
            table.addCell(getHeaderCell("FUEL\n" + initialFuel, Element.ALIGN_CENTER));
            table.addCell(getHeaderCell("REMARKS", Element.ALIGN_LEFT));

            // Table Data rows
            BaseColor backgroundColor;
            final int size = points.size();
            for(int i = 0; i < size; i++)
            {
                FlightLogPoint p = points.get(i);
                // ROW BACKGROUND COLOR
                if(i % 2 == 0)
                {
                    backgroundColor = COLOR_BACKGROUND_ROW_EVEN;
                }
                else
                {
                    backgroundColor = COLOR_BACKGROUND_ROW_ODD;
                }

                // The view type picks which two lines describe the point: 0 is name over code, 1
                // is code over location, 2 is name over location, and 3 is code over stay info;
                // any other value leaves the cell empty.
                int type = FlightLogUtils.getItemViewType(p);
                // WAYPOINT (first column), depends on the row view type
                final String waypoint;
                switch(type)
                {
                    case 0:
                        waypoint = p.getName() + "\n" + FlightLogUtils.getFormattedCodeStr(p);
                        break;

                    case 1:
                        waypoint = FlightLogUtils.getFormattedCodeStr(p) + "\n" + FlightLogUtils.getFormattedLocationStr(p);
                        break;

                    case 2:
                        waypoint = p.getName() + "\n" + FlightLogUtils.getFormattedLocationStr(p);
                        break;

                    case 3:
                        waypoint = p.getCode() + "\n" + FlightLogUtils.getFormattedStayInfoStr(p);
                        break;

                    default:
                        waypoint = "";
                        break;
                }

                // Airway (second column)
                final String airway = FlightLogUtils.getFormattedAirway(p);

                // Alt / Mora / Mea
                String alt = FlightLogUtils.getFormattedAltitudeStr(p) + "\n" +
                        FlightLogUtils.getFormattedMORA(p) + "\n" +
                        FlightLogUtils.getFormattedMEA(p);

                // TAS+GS
                String tasGS = FlightLogUtils.getFormattedSpeed(p.getTas()) + "\n" + FlightLogUtils.getFormattedSpeed(p.getGs());

                // WIND + TEMP + ISA
                String windTempISA = FlightLogUtils.getFormattedWind(p) + "\n" +
                        FlightLogUtils.getFormattedTemperature(p.getAbsoluteTemperature()) + "\n" +
                        FlightLogUtils.getFormattedTemperature(p.getIsaDeviationTemperature());

                // TRK & HDG
                String trkHdg = FlightLogUtils.getFormattedTracking(p) + "\n" + FlightLogUtils.getFormattedHeading(p);

                // DIST
                String distStr = FlightLogUtils.getLegDistance(p) + "\n" + FlightLogUtils.getTotalDistance(p);

                // ETE
                String eteStr = FlightLogUtils.getLegTime(p) + "\n" + FlightLogUtils.getEteTime(p);

                // ATE
                String ate = "";

                // Time
                String timeStr = FlightLogUtils.getFormattedATA(p) + "\n" + FlightLogUtils.getFormattedETA(p);

                // Fuel
                StringBuilder fuelBuilder = new StringBuilder();
                // Each fuel cell has three lines: actual remaining, then planned remaining, then
                // fuel consumed. The actual value is left blank when empty, but its line is kept
                // so the planned and consumed values stay on the second and third lines.
                fuelBuilder.append(TextUtils.isEmpty(p.getActualFuelRemaining()) ? "" : FlightLogUtils.getFormattedFuel(p.getActualFuelRemaining()))
                        .append("\n")
                        .append(FlightLogUtils.getFormattedFuel(p.getFuelRemaining()))
                        .append("\n")
                        .append(FlightLogUtils.getFormattedFuel(p.getFuelConsumed()));

                final String fuelStr = fuelBuilder.toString();

                // Notes
                final String notes = FlightLogUtils.getFormattedRemark(p);

                // Cells must be added in the same order as the header so each value lands under
                // its title; a row with fewer than twelve cells would leave the table row
                // incomplete.
                table.addCell(getTableCell(waypoint, backgroundColor, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(airway, backgroundColor, Element.ALIGN_LEFT, Element.ALIGN_TOP));
                table.addCell(getTableCell(alt, backgroundColor, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(tasGS, backgroundColor, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(windTempISA, backgroundColor, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(trkHdg, backgroundColor, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(distStr, backgroundColor, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(eteStr, backgroundColor, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
                // The ATE cell is always blank in this export, but it must still be added to keep
                // the row at twelve cells.
                table.addCell(getTableCell(ate, backgroundColor, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(timeStr, backgroundColor, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(fuelStr, backgroundColor, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
                table.addCell(getTableCell(notes, backgroundColor, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE));
            }

            document.add(table);

            Chunk chunk = new Chunk("WWW.FLIGHTPLANNER.EXAMPLE", HYPERLINK_FONT);
            chunk.setAnchor("https://www.flightplanner.example");

            // Takes the export time as the current instant; the UTC formatter renders it, and
            // uppercasing turns the month abbreviation into capitals.
            Date date = Calendar.getInstance().getTime();
            // Footer: site link, user name and export time
            Phrase p = new Phrase();
            p.setFont(TABLE_ROW_FONT);
            p.add(chunk);
            p.add(" ");
            // First and last names are uppercased and joined with one space as the first format
            // argument of the footer string resource; the timestamp is the second.
            final String firstName = StringUtil.toUpperCase(UserInfo.getInstance().getFirstName());
            final String lastName = StringUtil.toUpperCase(UserInfo.getInstance().getLastName());
            final String footerText = App.getAppContext().getString(R.string.msg_flight_log_footer,
                    (firstName + " " + lastName),
                    SIMPLE_DATE_TIME_FORMAT.format(date).toUpperCase());
            p.add(footerText);

            document.add(p);
            // Closing the document finishes the PDF, and the stream is closed after it so the file
            // is complete on disk before it is returned.
            document.close();
            out.close();

            return new Pair<>(true, pdfFile);
        }catch (Exception e)
        {
            // On failure, when the stream was opened, it is closed and the partial file is
            // removed; the method then falls through to the (false, null) result.
            LogUtils.LOGE(TAG, e.getMessage());
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
                pdfFile.delete();
            }
        }

        return new Pair<>(false, null);

    }

    /**
     * Builds a bold header cell on grey, vertically centred, with only the horizontal alignment
     * chosen by the caller.
     */
    public static PdfPCell getHeaderCell(String textHeader, int alignment)
    {
        PdfPCell headerCell = new PdfPCell(new Phrase(textHeader, TABLE_HEADER_FONT));
        headerCell.setBackgroundColor(COLOR_BACKGROUND_HEADER);
        headerCell.setPadding(4);
        headerCell.setBorderWidth(1);
        headerCell.setBorderColor(COLOR_BORDER);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerCell.setHorizontalAlignment(alignment);
        return headerCell;
    }

    /**
     * Builds a body cell in the regular font with the caller's row colour and both alignments;
     * padding and border match the header so the grid lines are even.
     */
    public static PdfPCell getTableCell(String text, BaseColor backgroundColor, int horizontalAlignment, int verticalAlignment)
    {
        PdfPCell cell = new PdfPCell(new Phrase(text, TABLE_ROW_FONT));
        cell.setBackgroundColor(backgroundColor);
        cell.setPadding(4);
        cell.setBorderWidth(1);
        cell.setBorderColor(COLOR_BORDER);
        cell.setVerticalAlignment(verticalAlignment);
        cell.setHorizontalAlignment(horizontalAlignment);
        return cell;
    }

}
