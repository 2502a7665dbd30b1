/*
 * Appends rows to a single-sheet Excel log file, eCab.xls under the zip path, using the jxl
 * library. The constructor creates the file with a five-column header row when it does not yet
 * exist. parseData turns one JSON log entry into a row and passes it to writeToExcel. writeToExcel
 * reopens the file, copies it into a writable workbook and adds the row beneath the last one.
 */
package com.synoria.utils;

import com.synoria.bean.ECabRequestBean;
import com.synoria.map.Utils;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveToExcel {
    private String excelPath = Utils.getZipPath() + File.separator + "eCab.xls";// Excel文件路径
    private File excelFile;
    /**
     * Writable workbook of the current write; writeToExcel resets it to null once it is closed, so
     * its finally block closes it only after a failure.
     */
    private WritableWorkbook wwb;

    public SaveToExcel() {
        excelFile = new File(excelPath);
        createExcel(excelFile);
    }

    /**
     * 创建Excel文件
     */
    public void createExcel(File excel) {
        // An existing file is left untouched, so the header is written only once; any jxl or I/O
        // failure is printed and swallowed.
        try {
            if (!excel.exists()) {// 如果文件不存在，创建文件
                wwb = Workbook.createWorkbook(excel);
                WritableSheet sheet = wwb.createSheet("sheet1", 0);

                Label label0 = new Label(0, 0, "MethodName");
                Label label1 = new Label(1, 0, "userId");
                Label label2 = new Label(2, 0, "responseString");
                Label label3 = new Label(3, 0, "time");
                Label label4 = new Label(4, 0, "request");

                sheet.addCell(label0);
                sheet.addCell(label1);
                sheet.addCell(label2);
                sheet.addCell(label3);
                sheet.addCell(label4);

                wwb.write();
                wwb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseData(String jsonStr) {
        try {
            // methodName, responseString and time are required: getString throws when one is
            // missing, and the empty catch below drops the whole entry without writing or logging.
            // requestBeanList is optional.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String methodName = jsonObject.getString("methodName");
            String responseString = jsonObject.getString("responseString");
            String time = jsonObject.getString("time");
            JSONArray requestBeanList = jsonObject.optJSONArray("requestBeanList");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            if (requestBeanList != null && requestBeanList.length() > 0) {
                for (int i = 0; i < requestBeanList.length(); i++) {
                    JSONObject object = requestBeanList.getJSONObject(i);

                    String requestName = object.optString("requestName");
                    String requestValue = object.optString("requestValue");

                    ECabRequestBean eCabRequestBean = new ECabRequestBean();
                    eCabRequestBean.setRequestName(requestName);
                    eCabRequestBean.setRequestValue(requestValue);
                    // Each request entry is written as the bean's toString followed by **, so two
                    // entries give text**text** with a trailing separator; an absent or empty list
                    // gives an empty cell.
                    stringBuilder.append(eCabRequestBean.toString());
                    stringBuilder.append("**");
                }
            }

            // The userId column always receives the fixed text 00.
            writeToExcel(methodName, "00", responseString, time, stringBuilder.toString());
        } catch (Exception e) {
        }

    }

    /**
     * Expects at least five arguments and writes them in order to columns 0 to 4 through string
     * concatenation, so null becomes the text null. With fewer than five arguments it throws, the
     * exception is caught, and nothing is saved.
     */
    public void writeToExcel(Object... args) {
        Workbook book = null;
        wwb = null;
        try {
            book = Workbook.getWorkbook(excelFile);
            // 拷贝已经存在的Excel文件，并在其基础上写入
            wwb = Workbook.createWorkbook(excelFile, book);
            // 读取第一页
            WritableSheet sheet = wwb.getSheet(0);

            // getRows counts the header, so the first data row goes to index 1 and each later call
            // appends below the previous row.
            int rows = sheet.getRows();

            Label label0 = new Label(0, rows, args[0] + "");
            Label label1 = new Label(1, rows, args[1] + "");
            Label label2 = new Label(2, rows, args[2] + "");
            Label label3 = new Label(3, rows, args[3] + "");
            Label label4 = new Label(4, rows, args[4] + "");

            sheet.addCell(label0);
            sheet.addCell(label1);
            sheet.addCell(label2);
            sheet.addCell(label3);
            sheet.addCell(label4);

            wwb.write();
            wwb.close();
            wwb = null;

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Reached only when writing failed before wwb was reset, so a workbook that was
            // already closed is not closed twice; the source book is closed whenever it was
            // opened.
            if (wwb != null) {
                try {
                    wwb.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                wwb = null;
            }
            if (book != null) {
                book.close();
            }
        }
    }
}
