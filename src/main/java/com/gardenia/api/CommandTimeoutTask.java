package com.gardenia.api;

import java.util.TimerTask;

/**
 * Gives up the reply wait of a Printer_ESC: each wait loop sees responseTimedOut and returns
 * NO_RESPONSE. The flag is shared by all Printer_ESC objects.
 */
class CommandTimeoutTask extends TimerTask
{
	CommandTimeoutTask(Printer_ESC printer)
	{
	}

	@Override
	public void run()
	{
		Printer_ESC.responseTimedOut = true;
	}
}
