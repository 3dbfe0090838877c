/*
 * Downloads an image with HttpURLConnection on the thread calling execute and decodes it. The
 * unscaled bitmap is kept in a static map keyed by URL, so later requests skip the download.
 * Scaling is done per request from that kept original.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.getsocial.sdk.operation.OperationBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches and decodes an image, scaled when width and height are above 0. Fetched images are kept for the next request of their URL.
 */
public class GetImage extends OperationBase
{
	private static final Map<String, Bitmap> fetched = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	private final String url;
	private final int width;
	private final int height;
	
	public Bitmap bitmap;
	
	public GetImage(String url, int width, int height)
	{
		this.url = url;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void execute()
	{
		// A hit skips the network entirely; only the scaling below runs.
		Bitmap original = fetched.get(url);
		
		if (original == null)
		{
			try
			{
				final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
				final InputStream in = connection.getInputStream();
				original = BitmapFactory.decodeStream(in);
				in.close();
				connection.disconnect();
			}
			catch (final IOException e)
			{
				original = null;
			}
			
			// decodeStream returns null for data it can't decode. That case, like an IO error, is
			// a failure, and nothing is cached.
			if (original == null)
			{
				callObserversOnFailure();
				return;
			}
			fetched.put(url, original);
		}
		
		// With 0 on either side, the kept bitmap itself is returned and shared with the cache and
		// other requests. A size such as 64×64 yields a new scaled copy.
		bitmap = width > 0 && height > 0 ? Bitmap.createScaledBitmap(original, width, height, true) : original;
		callObserversOnSuccess();
	}
}
