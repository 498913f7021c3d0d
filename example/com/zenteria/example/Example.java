/*
 * The library's example: plays the caller's part, runs one call of either client and prints what
 * comes back. Run it against the platform stand-in in stubs/ as the README shows.
 */
package com.zenteria.example;

import com.zenteria.client.ZenteriaClient;
import com.zenteria.client.config.SdkClientConfig;
import com.zenteria.client.config.ZenteriaClientConfig;
import com.zenteria.client.dto.request.AccountLookupRequest;
import com.zenteria.client.dto.request.UserIdentifierRequest;
import com.zenteria.client.dto.request.VerificationRequest;
import com.zenteria.client.v1.SdkClientV1;
import com.zenteria.client.v1.ZenteriaClientV1;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class Example {
    /**
     * Printed by usage(); angle brackets mark required arguments and square brackets mark optional
     * trailing ones, read in the order shown.
     */
    private static final String USAGE = String.join(System.lineSeparator(),
            "usage: Example <config.json> <command> [args...]   (-Dproxy=http://host:port sends the calls through a proxy)",
            "  create-verification <zenteria id> <action> <resource> <level> [email]",
            "  verification <verification id>",
            "  completed-verification <verification id> [timeout in seconds]",
            "  lookup-email <email>",
            "  user <zenteria id>",
            "  user-identifier <identifier>",
            "  create-user-identifier <zenteria id> <identifier>",
            "  sdk-config",
            "  new-trucode <reference id> <action> <resource> <level> [callback url]",
            "  trucode <reference id>");

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            // usage() exits with status 2, so args[0] and args[1] below are never missing.
            usage();
        }
        final ZenteriaClientConfig config;
        try (InputStream in = new FileInputStream(args[0])) {
            config = ZenteriaClientConfig.fromInputStream(in);
        }
        // Only the endpoint, access token and MAC key are copied, so both clients sign with the
        // same credentials.
        final SdkClientConfig sdkConfig = new SdkClientConfig();
        sdkConfig.setEndpointUrl(config.getEndpointUrl());
        sdkConfig.setAccessToken(config.getAccessToken());
        sdkConfig.setMacKey(config.getMacKey());
        // The proxy must be set before the clients are built below; a malformed value throws
        // MalformedURLException, an IOException, out of main instead of printing the usage.
        if (System.getProperty("proxy") != null) {
            config.setProxyUrl(new URL(System.getProperty("proxy")));
            sdkConfig.setProxyUrl(config.getProxyUrl());
        }

        final Object result;
        try {
            // For "Example config.json sdk-config" this argument list is empty.
            result = run(new ZenteriaClientV1(config), new SdkClientV1(sdkConfig), args[1],
                    Arrays.asList(args).subList(2, args.length));
        } catch (IllegalArgumentException badArguments) {
            // The catch also takes NumberFormatException from a bad number and the exception
            // UUID.fromString throws for a malformed id, since both are IllegalArgumentExceptions.
            // The return only satisfies the compiler, which cannot see that usage() exits and
            // would otherwise treat result as unassigned.
            usage();
            return;
        }
        // An empty Optional and a null result, such as sdk-config when the signature is refused,
        // both print "empty"; a present value prints by its toString.
        final Object shown = result instanceof Optional ? ((Optional<?>) result).orElse(null) : result;
        System.out.println(shown == null ? "empty" : shown);
    }

    /**
     * Each case calls need before reading an index, so get never goes out of range; arguments
     * beyond those a command reads are ignored.
     */
    private static Object run(ZenteriaClient zenteria, SdkClientV1 sdk, String command, List<String> args)
            throws IOException {
        switch (command) {
            case "create-verification":
                need(args, 4);
                final VerificationRequest verification = new VerificationRequest();
                verification.setZenteriaId(args.get(0));
                verification.setAction(args.get(1));
                verification.setResource(args.get(2));
                verification.setDesiredLevel(Integer.valueOf(args.get(3)));
                verification.setEmail(args.size() > 4 ? args.get(4) : null);
                return zenteria.createVerification(verification);
            case "verification":
                need(args, 1);
                return zenteria.getVerification(UUID.fromString(args.get(0)));
            case "completed-verification":
                need(args, 1);
                // A second argument caps the wait: "30" allows at most 30 seconds. Without it the
                // client's default applies, which is two minutes for ZenteriaClientV1.
                return args.size() > 1
                        ? zenteria.getCompletedVerification(UUID.fromString(args.get(0)),
                                Duration.ofSeconds(Long.parseLong(args.get(1))))
                        : zenteria.getCompletedVerification(UUID.fromString(args.get(0)));
            case "lookup-email":
                need(args, 1);
                final AccountLookupRequest lookup = new AccountLookupRequest();
                lookup.setEmail(args.get(0));
                return zenteria.getLookupByEmail(lookup);
            case "user":
                need(args, 1);
                return zenteria.getUser(args.get(0));
            case "user-identifier":
                need(args, 1);
                return zenteria.getUserIdentifier(args.get(0));
            case "create-user-identifier":
                need(args, 2);
                final UserIdentifierRequest identifier = new UserIdentifierRequest();
                identifier.setZenteriaId(args.get(0));
                identifier.setIdentifier(args.get(1));
                return zenteria.createUserIdentifier(identifier);
            case "sdk-config":
                return sdk.getDiscoverableConfig();
            case "new-trucode":
                need(args, 4);
                // A malformed callback URL throws MalformedURLException, which is not an
                // IllegalArgumentException, so it leaves main as an exception instead of printing
                // the usage.
                return args.size() > 4
                        ? sdk.getNewTrucode(UUID.fromString(args.get(0)), args.get(1), args.get(2),
                                Integer.valueOf(args.get(3)), new URL(args.get(4)))
                        : sdk.getNewTrucode(UUID.fromString(args.get(0)), args.get(1), args.get(2),
                                Integer.valueOf(args.get(3)));
            case "trucode":
                need(args, 1);
                // The reference id goes on as text, unlike new-trucode, which parses it as a UUID.
                return sdk.getTrucode(args.get(0));
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    /**
     * Checks only a lower bound.
     */
    private static void need(List<String> args, int count) {
        if (args.size() < count) {
            throw new IllegalArgumentException("missing arguments");
        }
    }

    private static void usage() {
        System.err.println(USAGE);
        System.exit(2);
    }
}
