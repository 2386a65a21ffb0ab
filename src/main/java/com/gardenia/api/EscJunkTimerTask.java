package com.gardenia.api;

import java.util.TimerTask;

/**
 * Ends the junk flush of a Printer_ESC: flushJunkData waits for junkFlushed.
 */
class EscJunkTimerTask extends TimerTask
{
	private final Printer_ESC printer;

	EscJunkTimerTask(Printer_ESC printer)
	{
		this.printer = printer;
	}

	@Override
	public void run()
	{
		printer.junkFlushed = true;
	}
}
