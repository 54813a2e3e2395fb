/*
 * Handlers that touch no data. getAll waits five seconds before a fixed reply. get waits three
 * seconds and then throws. save, update and delete reply with fixed text, echoing the postId path
 * parameter.
 */
package cht.bss.checkservice.controller;

import io.vertx.ext.web.RoutingContext;

/**
 *
 * <p>Title: PassConfigsController</p>
 * <p>Description: 取得卡關檢核跳關設定</p>
 *
 */
public class PassConfigsController {
    public void getAll(RoutingContext rc) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        rc.response().end("[Test Simulated API Call]  get all posts.");
    }

    public void get(RoutingContext rc) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // get never ends the response itself; the exception leaves the handler, so any reply comes
        // from the router's failure handling.
        throw new RuntimeException("test exception !!!!!!");
    }

    public void save(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  add new post.");
    }

    public void update(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  update (ID = " + rc.pathParam("postId") + ") post successfully.");
    }

    public void delete(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  delete (ID = " + rc.pathParam("postId") + ") post successfully.");
    }
}
