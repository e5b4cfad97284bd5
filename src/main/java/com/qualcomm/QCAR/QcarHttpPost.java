package com.qualcomm.QCAR;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * A class to store parameters for an HTTP post
 *
 */

public class QcarHttpPost
{
    public String[] headers;
    public String url;
    public String contentEncoding;
    public String contentPath;
    public String contentType;
    public String[] params;

    /**
     * Selects the body type: form-encoded params when true, otherwise the file at contentPath with
     * contentType.
     */
    boolean isQuery;
    private static final String TAG = "QCAR";


    // Creates an HttpPost from the stored url, headers and either the query parameters or a file body.
    public static HttpPost createHttpPost( QcarHttpPost post ) throws UnsupportedEncodingException
    {
        // The headers array holds name/value pairs in sequence, so an odd trailing entry is
        // ignored; null headers throw.
        HttpPost retPost = new HttpPost( post.url );

        // add headers
        for( int i = 0; i < post.headers.length/2; ++i )
        {
            retPost.addHeader( post.headers[i*2    ],
                               post.headers[i*2 + 1] );
        }

        // Queries are sent form-urlencoded; anything else is sent as a file body.
        if(post.isQuery){
            // Parameters are pairs as well: even index is the name, odd index the value, and a
            // lone last entry is dropped.
            List< NameValuePair > params = new ArrayList< NameValuePair >( post.params.length / 2 );
            for( int i = 0; i < post.params.length / 2; ++i )
            {
                params.add( new BasicNameValuePair( post.params[i*2    ],
                                                    post.params[i*2 + 1] ) );
            }
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity( params );
            retPost.setEntity( ent );
        } else {
            // add the body from the file at contentPath
            FileEntity entity = new FileEntity(new File(post.contentPath), post.contentType);
            retPost.setEntity(entity);
        }

        return retPost;
    }

}
