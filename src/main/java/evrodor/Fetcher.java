/*
 * Talks NNTP to one news server to pull new articles of a group. It reads the greeting, logs in
 * with AUTHINFO if a user is set and selects the group. It then reads overview lines for the
 * wanted range, asks the filter for a bucket per article, and retrieves the chosen articles in
 * ascending number order. The handler hears, in order: startHeaders, headerFetched per overview
 * line, doneHeaders, then handleArticle and articleFetched per article, and finally finished or
 * stopped. The running flag, cleared by stop, is polled between items so another thread can
 * cancel. doFetch takes the start number from Settings and stores the returned next number back as
 * the watermark.
 */
package evrodor;

import evrodor.filter.Filter;
import evrodor.filter.FilterItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Does the fetching.
 */
public class Fetcher {
    private String host;
    /**
     * A null or empty username makes fetch skip the AUTHINFO login.
     */
    private String username,password;
    private int port;
    private ArticleHandler into;
    
    /**
     * Cleared by stop and read only through the synchronized isStopped, so a stop from another
     * thread is seen by the fetch loop.
     */
    private boolean running=true;
    
    public Fetcher(String host,int port,String username,String password,ArticleHandler into) {
        this.host=host;
        this.port=port;
        this.username=username;
        this.password=password;
        this.into=into;
    }
    
    /**
     * Reads <prefix>host, <prefix>port (default 119), <prefix>user and <prefix>pass; an empty user
     * becomes null. A port value that is not a number throws NumberFormatException here.
     */
    public Fetcher(Properties props,String prefix,ArticleHandler into)
    {
        host=props.getProperty(prefix+"host");
        port=Integer.parseInt(props.getProperty(prefix+"port","119"));
        username=props.getProperty(prefix+"user");
        if (username!=null && username.length()==0) {
            username=null;
        }
        password=props.getProperty(prefix+"pass");
        this.into=into;
    }
    
    /**
     * Takes effect at the next isStopped check in fetch, so a line or article already being read
     * is completed first.
     */
    public synchronized void stop()
    {
        running=false;
    }
    
    public synchronized boolean isStopped()
    {
        return !running;
    }
    
    /**
     * Fetches the articles of a group starting at firstPos, passes the ones
     * the filter selects to the handler and returns the next article number
     * to fetch. A negative firstPos counts back from the newest article.
     */
    public int fetch(String group,int firstPos,Filter filter) throws IOException
    {
        Socket s=null;
        try {
            // readLine strips the line end, so each line adds its length plus 2 for CRLF.
            int bytesLoaded=0;
            // TreeMap keeps article numbers ascending, so articles are requested oldest first; a
            // repeated number keeps the last bucket.
            Map toFetch=new TreeMap();
            s=new Socket(host,port);
            // ISO-8859-1 maps every byte to one char, so string lengths count bytes; commands go
            // out in the platform default charset.
            BufferedReader br=new BufferedReader(new InputStreamReader(s.getInputStream(),"ISO-8859-1"));
            BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
            String line=br.readLine();
            bytesLoaded+=line.length()+2;
            if (!(line.startsWith("200 ") || line.startsWith("201 "))) {
                throw new IOException("Incorrect greeting: "+line);
            }
            // Login takes two steps: USER must answer 381 and PASS must answer 281.
            if (username!=null && username.length()>0) {
                bw.write("AUTHINFO USER "+username+"\r\n");
                bw.flush();
                line=br.readLine();
                bytesLoaded+=line.length()+2;
                if (!(line.startsWith("381 "))) {
                    throw new IOException("Incorrect authinfo user response: "+line);
                }
                bw.write("AUTHINFO PASS "+password+"\r\n");
                bw.flush();
                line=br.readLine();
                bytesLoaded+=line.length()+2;
                if (!(line.startsWith("281 "))) {
                    throw new IOException("Incorrect authinfo user response: "+line);
                }
            }
            bw.write("GROUP "+group+"\r\n");
            bw.flush();
            line=br.readLine();
            bytesLoaded+=line.length()+2;
            if (!(line.startsWith("211 "))) {
                throw new IOException("Incorrect group info: "+line);
            }
            // The GROUP reply is "211 count first last name". The code drops the code and the
            // count, then reads first and last. For example, "211 1234 3000 4233 comp.lang.java"
            // gives fromPos 3000 and toPos 4233. A reply without the trailing name field throws
            // IOException.
            int pos=line.indexOf(" ");
            if (pos==-1) throw new IOException();
            line=line.substring(pos+1);
            pos=line.indexOf(" ");
            if (pos==-1) throw new IOException();
            line=line.substring(pos+1);
            pos=line.indexOf(" ");
            if (pos==-1) throw new IOException();
            int fromPos=Integer.parseInt(line.substring(0,pos));
            line=line.substring(pos+1);
            pos=line.indexOf(" ");
            if (pos==-1) throw new IOException();
            int toPos=Integer.parseInt(line.substring(0,pos));
            
            if (firstPos<0) {
                // With firstPos -100 and toPos 4233 this gives 4134, the newest 100 articles.
                firstPos=toPos+firstPos+1;  
            }      
            // The start is older than the server holds. With firstPos 2900 and fromPos 3000, the
            // handler hears of 100 lost postings and the range starts at 3000.
            if (firstPos<fromPos)
            {
                into.postingsLost(fromPos-firstPos);
                firstPos=fromPos;
            }
            // Nothing new: the start number comes back unchanged, so the watermark stays put.
            if (firstPos>toPos)
            {
                into.finished(false,0,0,0);
                return firstPos;
            }
            // Returning firstPos on stop leaves the watermark where it was, so the next run starts
            // at the same article.
            if (isStopped()) {
                into.stopped();
                return firstPos;
            }
            into.startHeaders(firstPos,toPos);
            bw.write("XOVER "+firstPos+"-"+toPos+"\r\n");
            // Range size, e.g. 4134-4233 gives 100; passed to FilterItem.fromXOVER with each line.
            int totalHeaders=toPos-firstPos+1;
            bw.flush();
            line=br.readLine();
            bytesLoaded+=line.length()+2;
            if (!(line.startsWith("224 "))) {
                throw new IOException("Incorrect xover response: "+line);
            }
            int artcount=0;
            // A line holding a single dot ends the overview. A null from readLine also ends the
            // loop, and the fetch goes on with what was collected.
            while ((line=br.readLine())!=null) {
                bytesLoaded+=line.length()+2;
                if (line.equals(".")) break;
                FilterItem fi=FilterItem.fromXOVER(line,totalHeaders);
                int artno=fi.getArticleNumber();
                String bucket=filter.getBucket(fi);
                // A null or "no" bucket drops the article; any other value, "" and "yes" included,
                // queues it for retrieval.
                if (bucket!=null && !bucket.equals("no")) {
                    toFetch.put(new Integer(artno),bucket);
                }
                artcount++;
                if (isStopped()) {
                    into.stopped();
                    return firstPos;
                }
                into.headerFetched();
            }
            
            // This byte count covers greeting, login, GROUP and overview. The reset makes finished
            // report only the article phase.
            into.doneHeaders(artcount,toFetch.entrySet().size(),bytesLoaded);
            bytesLoaded=0;
            
            // Each ARTICLE command is sent after the reply to the one before it has been read, so
            // neither side waits on a full socket buffer. Any reply other than 220 aborts the whole
            // fetch.
            Iterator it=toFetch.entrySet().iterator();
            
            int bytesSaved=0;
            
            StringBuffer sb=new StringBuffer();
            
            int handled=0;
            for (int i=0;i<toFetch.entrySet().size();i++) {
                Map.Entry me=(Map.Entry) it.next();
                bw.write("ARTICLE "+me.getKey().toString()+"\r\n");
                bw.flush();
                line=br.readLine();
                bytesLoaded+=line.length()+2;
                if (!(line.startsWith("220 "))) {
                    throw new IOException("Incorrect group info: "+line);
                }
                // The article number runs from after "220 " to the next space. For example, "220
                // 4140 <id>" gives 4140, and the bucket recorded for that number is used.
                line=line.substring(4);
                pos=line.indexOf(" ");
                if (pos==-1) {
                    throw new IOException("No article number in 220 response: 220 "+line);
                }
                int artno=Integer.parseInt(line.substring(0,pos));
                String bucket=(String) toFetch.get(new Integer(artno));
                sb.setLength(0);
                // A lone dot ends the article. A leading dot is dropped to undo dot-stuffing, so
                // "..x" becomes ".x". Lines are rejoined with CRLF.
                while ((line=br.readLine())!=null) {
                    bytesLoaded+=line.length()+2;
                    if (line.equals(".")) break;
                    if (line.startsWith(".")) {
                        line=line.substring(1);
                    }
                    sb.append(line).append("\r\n");
                }
                // Articles in bucket "" or "yes" are retrieved and counted in bytesLoaded but not
                // handed on. Only other bucket names are stored and counted in handled and
                // bytesSaved.
                if (bucket.length()!=0 && !bucket.equals("yes")) {
                    handled++;
                    bytesSaved+=sb.length();
                    into.handleArticle(sb.toString(),bucket);
                }
                
                // Because firstPos is returned, articles already handed to the handler in this run
                // are fetched again next time.
                if (isStopped()) {
                    into.stopped();
                    return firstPos;
                }
                into.articleFetched();
            }
            // The QUIT reply is not read; the socket is closed in the finally block.
            bw.write("QUIT\r\n");
            bw.flush();
            bw.close();
            into.finished(true,handled,bytesLoaded,bytesSaved);
            // The next run starts just past the newest article of this range.
            return toPos+1;
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
        finally {
            // Every way out of the fetch, an error or nothing new included, releases the connection.
            if (s!=null) {
                s.close();
            }
        }
    }
    
    /**
     * A missing or empty <prefix>watermark falls back to the negated <prefix>maxFirstTime, so 50
     * becomes -50 and a first run takes the newest 50 articles. The watermark is written only when
     * fetch returns; an IOException leaves it unchanged.
     */
    public void doFetch(Settings s,String prefix,Filter filter) throws IOException {
        int first;
        String firstS=s.get(prefix+"watermark");
        if (firstS!=null && firstS.length()!=0) {
            first=Integer.parseInt(firstS);
        } else {
            first=-Integer.parseInt(s.get(prefix+"maxFirstTime"));
        }
        int wm=fetch(s.get(prefix+"group"),first,filter);
        s.put(prefix+"watermark",""+wm);
    }
}
