package com.gardenia.api;

import java.util.TimerTask;

/**
 * Ends the junk flush of a Printer_GEN: flushJunkData waits for junkDone.
 */
class GenJunkTimerTask extends TimerTask
{
	private final Printer_GEN printer;

	GenJunkTimerTask(Printer_GEN printer)
	{
		this.printer = printer;
	}

	@Override
	public void run()
	{
		printer.junkDone = true;
	}
}
