/*
 * Reads the system ANR trace file through a cat process and pulls out the trace block for one
 * package. The line just before that block is saved in the "anr" preferences so the same trace is
 * not returned twice. The result is cached in a static field, and getAnrContent returns that field
 * unchanged if starting the process fails.
 */
package com.tellanix;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReportAnrFile {
    private  Context context;
    private String packageName;
    private static String anrContent="";
    public ReportAnrFile(Context context,String packageName)
    {
        this.context=context;
        this.packageName=packageName;
    }
    /**
     * Each output line starts with "\r\n". A block that was already seen yields an empty string.
     */
    public String getAnrContent()
    {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /data/anr/traces.txt");

            InputStreamReader r=new InputStreamReader(process.getInputStream());
            anrContent=FilterFileContent(r);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  anrContent;
    }
    // collects the trace block of this package, skipping one already seen
    private String FilterFileContent(InputStreamReader inputStreamReader)
    {
        String resource="";
        try{
            BufferedReader bf=new BufferedReader(inputStreamReader);
            String line;
            List<String> lline=new ArrayList<String>();
            String time="";
            int bFound=0;
            // The previous line is kept in time. When the package's "Cmd line:" line appears, that
            // previous line is compared with the saved one. A match stops the scan; otherwise the
            // line is saved, copied out, and collection runs through the first line that begins
            // with "----- end".
            while((line=bf.readLine())!=null){
                if(("Cmd line: "+packageName).equals(line)){
                    String savedTime=context.getSharedPreferences("anr", Context.MODE_PRIVATE).getString("time","");
                    if(time.equals(savedTime))
                    {
                        break;
                    }
                    else
                    {
                        lline.add(time);
                        SharedPreferences.Editor editor = context.getSharedPreferences("anr", Context.MODE_PRIVATE).edit();
                        editor.putString("time",time);
                        editor.commit();
                        bFound=1;
                    }

                }
                if(bFound>0)
                {
                    lline.add(line);
                    if(line.startsWith("----- end"))
                        break;
                }
                time=line;
            }
            bf.close();

            int n=lline.size();
            if(n>0)
            {
                for(int i=0;i<n;i++)
                {
                    resource+="\r\n"+lline.get(i);
                }

            }
        }
        catch(Exception e){
            System.out.println("操作出错");
            e.printStackTrace();
        }

        return resource;
    }
}
