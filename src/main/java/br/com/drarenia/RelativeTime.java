/*
 * Turns a timestamp in dd-MM-yyyy HH:mm:ss form into a relative phrase built from string
 * resources. The difference to now is taken as an absolute value, so future times are treated like
 * past ones. Under one day gives hours or minutes, up to 29 days gives days, up to 360 gives
 * months in 29-day steps, and up to 1440 gives one of three year phrases; anything else, including
 * less than a minute, returns agora.
 */
package br.com.drarenia;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeTime {

    public static String obterTempoRelativo(String time, Context context){

        String agora = context.getString(R.string.agora);
        String ha = context.getString(R.string.ha) + " ";
        String min = " " + context.getString(R.string.min);
        String dia = " " + context.getString(R.string.dia);
        String dias = " " + context.getString(R.string.dias);
        String hora = " " + context.getString(R.string.hora);
        String horas = " " + context.getString(R.string.horas);
        String mes = " " + context.getString(R.string.mes);
        String meses = " " + context.getString(R.string.meses);
        String um_ano = context.getString(R.string.mais_1_ano);
        String dois_anos = context.getString(R.string.mais_2_ano);
        String tres_anos = context.getString(R.string.mais_3_ano);

        // SEM, in any letter case, means no time and yields an empty string.
        if(time.equalsIgnoreCase("SEM")){
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        long dateTime = 0;
        try {
            // An unparseable time leaves dateTime at 0, so the difference is measured from the
            // start of the epoch.
            Date date =  sdf.parse(time);
            dateTime = date.getTime();
            System.out.println("Date in milli :: " + dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both times are formatted and parsed back with the same pattern, which drops
        // milliseconds, so diff is a whole number of seconds.
        String dataAtual = formatter.format(new Date());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        String itemView =  formatter.format(cal.getTime());

        try {
            Date d1 = formatter.parse(dataAtual);
            Date d2 = formatter.parse(itemView);

            long diff = Math.abs(d1.getTime() - d2.getTime());
            // Seconds, minutes and hours are remainders within the next larger unit, while days
            // are whole days: 3,720,000 ms gives 0 days, 1 hour, 2 minutes and 0 seconds, and
            // hours are checked first, so the one-hour phrase is returned.
            long diffSeconds = diff % (60 * 1000) / 1000;
            long diffMinutes = diff % (60 * 60 * 1000) / (60 * 1000);
            long diffHours = diff % (24 * (60 * 60 * 1000)) / (60 * 60 * 1000);
            long diffDays = (diff / (24 * (60 * 60 * 1000)));

            if(diffDays == 0){

                if(diffHours != 0){

                    if(diffHours == 1) return ha + String.valueOf(diffHours) + hora;
                    else return ha + String.valueOf(diffHours) + horas;

                }

                if(diffMinutes != 0){

                    return ha + String.valueOf(diffMinutes) + min;
                }

                if(diffSeconds < 0){
                    return "0 s";
                }

                if(diffDays > 0){
                    if(diffSeconds < 59){
                        return agora;
                    }
                }

            }else if(diffDays <= 29){
                if(diffDays == 1){
                    return ha + "1" + dia;
                }else{
                    return ha + String.valueOf(diffDays) + dias;
                }

            }else if(diffDays > 29 && diffDays <= 58){
               return ha + "1" + mes;

            }else if(diffDays > 58 && diffDays <= 87){
               return ha + "2" + meses;

            }else if(diffDays > 87 && diffDays <= 116){
               return ha + "3" + meses;

            }else if(diffDays > 116 && diffDays <= 145){
               return ha + "4" + meses;

            }else if(diffDays > 145 && diffDays <= 174){
               return ha + "5" + meses;

            }else if(diffDays > 174 && diffDays <= 203){
               return ha + "6" + meses;

            }else if(diffDays > 203 && diffDays <= 232){
               return ha + "7" + meses;

            }else if(diffDays > 232 && diffDays <= 261){
               return ha + "8" + meses;

            }else if(diffDays > 261 && diffDays <= 290){
               return ha + "9" + meses;

            }else if(diffDays > 290 && diffDays <= 319){
               return ha + "10" + meses;

            }else if(diffDays > 319 && diffDays <= 348){
               return ha + "11" + meses;

            }else if(diffDays > 348 && diffDays <= 360){
               return ha + "12" + meses;

            }else if(diffDays > 360 && diffDays <= 720){
               return um_ano;

            }else if(diffDays > 720 && diffDays <= 1080){
               return dois_anos;

            }else if(diffDays > 1080 && diffDays <= 1440){
               return tres_anos;
            }

        }catch (ParseException e) {
            e.printStackTrace();
        }
        return agora;
    }
}
