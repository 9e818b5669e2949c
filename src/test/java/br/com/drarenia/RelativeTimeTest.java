/*
 * Checks the Portuguese labels of RelativeTime.obterTempoRelativo by formatting a moment a given
 * span ago as dd-MM-yyyy HH:mm:ss and reading the label back.
 */
package br.com.drarenia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RelativeTimeTest {

    private static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final Context context = RuntimeEnvironment.getApplication();

    private String ago(long millis) {
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
        return RelativeTime.obterTempoRelativo(time, context);
    }

    @Test
    public void labelsEachSpanInPortuguese() {
        // Each span sits clear of its boundary, for example 5 min 10 s reads "há 5 min", so a
        // second or two of run time cannot change the label.
        assertEquals("agora", ago(20000));
        assertEquals("há 5 min", ago(5 * MIN + 10000));
        assertEquals("há 1 hora", ago(HOUR + MIN));
        assertEquals("há 3 horas", ago(3 * HOUR + MIN));
        assertEquals("há 1 dia", ago(DAY + 3 * HOUR));
        assertEquals("há 10 dias", ago(10 * DAY + 3 * HOUR));
        assertEquals("há 1 mês", ago(40 * DAY));
        assertEquals("há 4 meses", ago(120 * DAY));
        assertEquals("há mais de 1 ano", ago(400 * DAY));
        assertEquals("há mais de 2 anos", ago(800 * DAY));
        // A string that does not parse as a date gives an empty label, not an exception.
        assertEquals("", RelativeTime.obterTempoRelativo("SEM", context));
    }
}
