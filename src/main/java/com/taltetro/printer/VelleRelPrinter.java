/*
 * Print backend that records each output request as a Printer.Step and runs them as one
 * Printer.Progress job when PrintCut is called. Open creates the step list; before that, the add
 * methods return early or return false. PrintCut appends a paper cut, moves the steps into a new
 * Progress and starts it, then gives later lines a fresh list. Lines use a 24-dot font and
 * printCenterTitle a 32-dot font, while size switches, raw data and Close do nothing here.
 */
package com.taltetro.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.ImageTransformer;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class VelleRelPrinter extends PrintFun {

    VelleRelPrinter(Context context){
        super(context);
    }
    @Override
    protected void PrintQrCode(String str) {
        // The step body runs later inside the job; str is captured now and used only then.
        if (stepList == null) {
            return;
        }
        stepList.add(printer -> {
            printer.printQrCode(Printer.Alignment.CENTER, new QrCode(str, 2), 200);
        });
    }
    
    @Override
    public void printQrCode(Bitmap qrCodeBmp) {
        if (stepList == null) {
            return;
        }
        stepList.add(printer -> {
            // The bitmap is converted to 1-bit when the step runs, not when it is queued, so a
            // conversion error surfaces in the job rather than to this caller.
            final ByteArrayOutputStream bas = ImageTransformer.convert1BitBmp(qrCodeBmp);
            InputStream is = new ByteArrayInputStream(bas.toByteArray());
            printer.printImage(Printer.Alignment.LEFT, is);
            is.close();
            bas.close();
        });
    }

    @Override
    protected void PrintBarCode(String str) {
        if (stepList == null) {
            return;
        }
        stepList.add(printer -> {
            printer.printBarCode(str);
        });
    }

    @Override
    public boolean Open() throws Exception {
        try {
        	// A second Open replaces the list, so steps queued before it are dropped.
        	stepList = new ArrayList<>();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    @Override
    public boolean SendLineText(final String str) {
        if (stepList == null) {
            return false;
        }
        stepList.add(printer -> {
            // Each line sets its own format before printing, so a title queued earlier does not
            // leave the larger font in effect.
            Printer.Format format = new Printer.Format();
            format.setAscScale(Printer.Format.ASC_SC1x1);
            format.setAscSize(Printer.Format.ASC_DOT24x12);
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText(Printer.Alignment.LEFT, str+"\n");
        });
        return true;
    }

    @Override
    public boolean PrintCut() {
        if (stepList == null) {
            return false;
        }
        stepList.add(printer -> {
            printer.cutPaper();
        });
        
        // The list is cleared only when the job finishes or crashes. Only this job's list is
        // cleared; lines queued after this cut go into a new list.
        final List<Printer.Step> jobSteps = stepList;
        // A new Progress is built for each job; doPrint stays empty because the work is done by
        // the added steps.
        progress = new Printer.Progress(){
			@Override
            public void onFinish(int arg0) {
            	jobSteps.clear();
            }

            @Override
            public void onCrash() {
            	jobSteps.clear();
            }

			@Override
			public void doPrint(Printer arg0) throws Exception {
				
			}
        };
        
        for(Printer.Step step: stepList){
            progress.addStep(step);
        }
        // Fresh list for the next receipt, so lines sent while this job runs are not added to it.
        stepList = new ArrayList<>();
        try{
            // If start throws, the list is cleared and the method returns false.
            progress.start();
        }catch (RequestException e){
            e.printStackTrace();
            jobSteps.clear();
            return false;
        }
        
        return true;
    }
    
    public boolean printCenterTitle(final String str) {
        if (stepList == null) {
            return false;
        }
        stepList.add(printer -> {
            // The 32-dot sizes make titles taller than the 24-dot body lines, and the text is
            // centred.
            Printer.Format format = new Printer.Format();
            format.setAscScale(Printer.Format.ASC_SC1x1);
            format.setAscSize(Printer.Format.ASC_DOT32x12);
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT32x24);
            printer.setFormat(format);
            printer.printText(Printer.Alignment.CENTER, str+"\n");
        });
        return true;
    }

    @Override
    protected void SendData(byte[] byte_i) {

    }

	@Override
	public void setPrint1Y() {
		
	}

	@Override
	public void setPrint2Y() {
		
	}

	@Override
	public void Close() {
		
	}

    /**
     * The last started job, replaced on every cut.
     */
    private Printer.Progress progress;
    /**
     * Null until Open; holds the steps of the receipt being built.
     */
    private List<Printer.Step> stepList;
}
