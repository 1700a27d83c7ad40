/*
 * Wraps HttpURLConnection for GET and POST requests. The three buffering GET methods and
 * GetIStreamResponse all go through OpenHttpConnection, which connects, requires status 200 and
 * hands back the body stream. The buffering methods copy that stream byte by byte into memory and
 * return it as a String, the buffer itself or a byte array. Failures are printed, not thrown, so
 * callers receive empty or partial data, or null from GetIStreamResponse and HttpPost.
 */
package net.brasarel.brasarel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GetHttpConnection {

	public GetHttpConnection() {

	}

	//Get Server response for text
	public String GetServerResponse(String sRequestUrl)
	{   
		InputStream in = null;
		ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
		try
		{
			int ch;
			in = OpenHttpConnection(sRequestUrl);

			// Reads one byte per call. An IOException partway through is caught below, so the
			// result holds whatever arrived before it. toString decodes the bytes with the
			// platform default charset.
			while ((ch = in.read()) != -1) { 
				bStrm.write(ch); 
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}    	 	
		// Return bStrm
		return bStrm.toString();
	}

	//Get Server response for Text with content type
	public ByteArrayOutputStream GetServerByteResponse(String sRequestUrl)
	{
		InputStream in = null;
		ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
		try
		{
			int ch;

			in = OpenHttpConnection(sRequestUrl);
			while ((ch = in.read()) != -1) { 
				bStrm.write(ch); 
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Return bStrm
		return bStrm;
	}

	// Get Server response for Image
	public byte[] GetImageResponse(String sRequestUrl)
	{

		InputStream in = null;
		ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
		try
		{
			int ch;

			in = OpenHttpConnection(sRequestUrl);
			while ((ch = in.read()) != -1) { 
				bStrm.write(ch); 
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} 

		// Convert memory stream to Byte[] array
		return bStrm.toByteArray();


	}

	// Get Input Stream from URL
	public InputStream GetIStreamResponse(String sRequestUrl)
	{
		InputStream in = null;

		try
		{
			in = OpenHttpConnection(sRequestUrl);    			    		
		}
		catch (IOException e) {
			e.printStackTrace();
		} 

		// The result is null when the connection failed. Otherwise the caller gets the open body
		// stream and must read and close it.
		return in;
	}

	// Get Server response
	private InputStream OpenHttpConnection(String urlString) 
	throws IOException
	{
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();

		// URLs with a non-HTTP scheme, such as file:, are rejected before any request is made.
		if (!(conn instanceof HttpURLConnection))                     
			throw new IOException("Not an HTTP connection");

		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET"); 
			httpConn.connect();
			response = httpConn.getResponseCode();                 

			// Only 200 counts as success, so other 2xx codes such as 204 are treated as failures.
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();  
				System.out.println("Status Ok");                                
			}                     
			else throw new IOException("HTTP " + response);

		}
		catch (Exception ex)
		{
			// Every failure in the block, including the status IOException just above, is replaced
			// by this generic message. Callers therefore cannot tell a bad status from a network
			// error.
			throw new IOException("Error connecting");            
		}

		return in;     
	}
	
	// Http Post Data
		public String HttpPost(String sUrlString, StringBuffer sPostData) {
			URL url;
			String sResult = null;

			System.out.println("Post Data: " + sPostData.length());
			try {
				url = new URL(sUrlString);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(sPostData.toString());
				wr.flush();

				// Get the response
				InputStream isContent = conn.getInputStream();
				wr.close();
				BufferedReader rd = new BufferedReader(new InputStreamReader(isContent));
				StringBuilder sb = new StringBuilder();
				String line;

				// readLine strips line terminators, so a multi-line response comes back joined
				// without newlines.
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				rd.close();
				sResult = sb.toString();

			} catch (Exception e) {
				// Any failure leaves sResult null. That includes a non-HTTP URL failing the cast
				// and an error status that makes getInputStream throw.
				System.out.println("Error: " + e.toString());
			}

			return sResult;
		}
}
