/*
 * Stand-in for the maker's backend server (not the real one): the handler of one command.
 */
package standin.backend;

/**
 * Answers one cmd of zalrivoService.php. Handlers are registered with
 * {@link BackendServer#register(int, CommandHandler)}; the server has already decoded the
 * request and checked its ck when it calls one.
 */
public interface CommandHandler {

    Reply handle(ApiRequest request);
}
