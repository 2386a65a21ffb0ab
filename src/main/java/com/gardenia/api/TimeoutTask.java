package com.gardenia.api;

import java.util.TimerTask;

/**
 * Gives up the reply wait of a Printer_GEN: each wait loop sees aborted and returns NO_RESPONSE.
 * The flag is shared by all Printer_GEN objects.
 */
class TimeoutTask extends TimerTask
{
	TimeoutTask(Printer_GEN printer)
	{
	}

	@Override
	public void run()
	{
		Printer_GEN.aborted = true;
	}
}
