/*
 * Answers a GET for any path under assets, at any depth, with 404 Not Found.
 */
package com.syrolix.pubutil.webapi;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Placeholder for dealing with dynamic assets
 */
@Path("assets")
public class Assets {

    @GET
    @Path("{__path:.*}")
    public Response getAsset() {
        throw new NotFoundException();
    }
}
