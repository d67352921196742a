/*
 * Downloads an XML document from a URL and rebuilds MainActivity.appsList from it with a
 * namespace-aware pull parser. An apps element creates a new list, each app element starts a new
 * App, and image, name and url children fill it in; the image text is fetched as a Bitmap over its
 * own connection. The closing app tag appends the App, and the closing apps tag or the end of the
 * document stops the loop. Errors are logged rather than rethrown, and the reader is closed in
 * finally.
 */
package com.midevex.electrictouchstormlivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.conn.HttpHostConnectException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDataParser {
	
	// Member variables
	
	private String rootNode;
	private String referenceNode;
	private String tagName;
	/**
	 * Only ever set to true, so an instance parses one document; a second call on the same
	 * instance ends its loop before the first event.
	 */
	private boolean done = false;
	
    private URL dataUrl;
    private URLConnection connection;
    private InputStreamReader inputStreamReader;
    private XmlPullParserFactory factory;
    private XmlPullParser xmlPullParser;
    private App data;
    private int eventType;
    
    private String iconNode;
    private String nameNode;
    private String urlNode;
	
	/**
	 * Tag names match without regard to case. Every exception is caught below, so
	 * HttpHostConnectException never reaches the caller.
	 */
	public void parseXmlData(String url) throws HttpHostConnectException {
				
		try {
			
			rootNode="apps";
			referenceNode="app";
			iconNode = "image";
			nameNode = "name";
			urlNode = "url";
			
			Log.i("Parsing:", "Connecting to website");
	        
	        factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        xmlPullParser = factory.newPullParser();
	        dataUrl = new URL(url);
	        connection = dataUrl.openConnection();
		    connection.setUseCaches(false);
		    // The timeout is in milliseconds, so the connection attempt gives up after 30 seconds.
		    connection.setConnectTimeout(30000);
	        inputStreamReader = new InputStreamReader(connection.getInputStream());
		    
			xmlPullParser.setInput(inputStreamReader);
			
			Log.i("Parsing:", "start parsing");
			
			// move to the first XmlPull event
	        eventType = xmlPullParser.getEventType(); 
	        
	        // loop through the whole document
	        while (eventType != XmlPullParser.END_DOCUMENT && !done){
	        	switch (eventType) 
	        	{
	        		// we started reading a tag
		        	case XmlPullParser.START_TAG: 
		        	{
		        		try
		        		{
		        		  tagName = xmlPullParser.getName();
		        		
		        		  // A name, url or image tag met before any app tag finds data null. The
		        		  // resulting NullPointerException goes to the catch below, where the same
		        		  // call fails again, uncaught.
		        		  if (tagName.equalsIgnoreCase(rootNode)){
		        			  MainActivity.appsList = new ArrayList<App>();
		                  }
		                  else if (tagName.equalsIgnoreCase(referenceNode)){
		                	  data = new App();
		                  }
		                  else if (tagName.equalsIgnoreCase(iconNode)){
		                	  data.setImage(getBitmapFromURL(xmlPullParser.nextText()));
		                  }
		                  else if (tagName.equalsIgnoreCase(nameNode)){
		                	  data.setAppName(xmlPullParser.nextText());
		                  }
		                  else if (tagName.equalsIgnoreCase(urlNode)){
		                	  data.setAppUrl(xmlPullParser.nextText());
		                  }
		                  	    				  
		        		}
		        		catch(Exception ex)
		        		{
				        	  // The dispatch is repeated on failure: a failed image leaves the
				        	  // App's image null, while name and url retry nextText. For the root
				        	  // tag, break leaves the switch early, skipping only the break at the
				        	  // end.
				        	  if (tagName.equalsIgnoreCase(rootNode)){
				        		  MainActivity.appsList = new ArrayList<App>();
				        		  break;
				              }
				              else if (tagName.equalsIgnoreCase(referenceNode)){
				            	  data = new App();
				              }
				              else if (tagName.equalsIgnoreCase(iconNode)){
				            	  data.setImage(null);
				              }
				              else if (tagName.equalsIgnoreCase(nameNode)){
				            	  data.setAppName(xmlPullParser.nextText());
				              }
				              else if (tagName.equalsIgnoreCase(urlNode)){
				            	  data.setAppUrl(xmlPullParser.nextText());
				              }
				         
				              Log.e("Exception in parsing data", ex.getMessage());
		        			
		        		}
		        		
		        		break;
		        	}
		        	// done reading tag
		        	case XmlPullParser.END_TAG: 
		        	{
		                // If END_TAG reports no name, the previous tagName is kept for the checks
		                // below.
		                if(xmlPullParser.getName()!=null){
		                	tagName = xmlPullParser.getName();
		                }
		                if(tagName.equalsIgnoreCase(referenceNode))
		                {
		                	  // Appends to the list that the last apps start tag created; data is
		                	  // cleared so that stray child tags cannot change an App already
		                	  // added.
		                	  MainActivity.appsList.add(data);
		                      data = null;
		                      Log.i("Parsing:", (Integer.toString(MainActivity.appsList.size())));
		                }
		                else if (tagName.equalsIgnoreCase(rootNode)){
		                      done = true;
		                }

		                break;
		        	}
		        	// the default event
		        	default: 
		        	{
		        		break;
		        	}
	        	}
	        	// move on to the next event before looping again
	        	eventType = xmlPullParser.next(); 
	        }
	        // our data is now stored in the ArrayList
	        Log.i("Parsing:", "end parsing");
	        
	        
	        Log.i("List size:", (Integer.toString(MainActivity.appsList.size())));
		}
		catch (Exception ex) 
		{ 
			Log.i("Parsing:", "exception in parsing");
		    Log.e("in XMLDataParse", ex.getMessage()); 
		}
		finally
		{
			try
			{
				if (inputStreamReader != null)
					inputStreamReader.close();
			}
			catch (IOException ex)
			{
			}
		}
	}
	
	/**
	 * Returns null when the connection or read throws IOException, and also when BitmapFactory
	 * cannot decode the stream. A non-HTTP URL fails the cast with ClassCastException, which
	 * reaches the caller's catch, so that App's image is set to null.
	 */
	private Bitmap getBitmapFromURL(String src) 
	{
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        return null;
	    }
	}

}
