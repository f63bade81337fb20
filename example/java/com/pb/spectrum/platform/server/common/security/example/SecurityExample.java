/*
 * Builds the example's Spring context, fills the in-memory sid and ACL loaders, and switches
 * authorization on before any guarded call. Each of three users is then made the thread's current
 * authentication in turn, and the same calls on DocumentService and AclSecurityHelper run under
 * it. print turns an AccessDeniedException into the text "access denied", so a refused call shows
 * up as a line of output instead of ending the run. The loaders and the evaluator are taken from
 * the context as beans, so the data goes into the context's own instances.
 */
package com.pb.spectrum.platform.server.common.security.example;

import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.common.security.acl.ConfigurablePermissionEvaluator;
import com.pb.spectrum.platform.server.common.security.stubs.InMemoryAclLoader;
import com.pb.spectrum.platform.server.common.security.stubs.InMemorySidMetadataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Runs the library as a calling server does: loads example-context.xml, puts ACLs and sid
 * defaults into the stand-in loaders, switches authorization on and calls the guarded service and
 * AclSecurityHelper as three users, printing each result.
 */
public class SecurityExample
{
    /**
     * Folder "reports", owned by bob, grants WRITE and CREATE to the editor role. Document "q1" in
     * it, owned by bob, grants READ, WRITE and EXECUTE to alice and denies her WRITE. The editor
     * role reads any document by default; "q2" and "q3" have no ACL.
     */
    public static void loadData(ApplicationContext context)
    {
        InMemorySidMetadataLoader sidLoader = context.getBean(InMemorySidMetadataLoader.class);
        SidMetadata editor = new SidMetadata(new SidIdentityMetadata("editor", false));
        // The mask is READ's 1; viewer and admin below get no defaults, so getDefault("Document")
        // gives them 0.
        editor.setDefault("Document", ProductSecurityPermission.READ.getMask());
        sidLoader.addSid(editor);
        sidLoader.addSid(new SidMetadata(new SidIdentityMetadata("viewer", false)));
        sidLoader.addSid(new SidMetadata(new SidIdentityMetadata("admin", false)));

        InMemoryAclLoader aclLoader = context.getBean(InMemoryAclLoader.class);
        // bob is a user sid (principal true), while the role sids here use false, and equality
        // tells the two kinds apart.
        SidIdentityMetadata bob = new SidIdentityMetadata("bob", true);
        ObjectIdentityMetadata reports = new ObjectIdentityMetadata(new ObjectIdentityImpl("Folder", "reports"));
        // reports has a null parent and allows children; its one entry grants editor 6, which is
        // WRITE 2 plus CREATE 4, and denies nothing.
        aclLoader.addAcl(new AclMetadata(reports, null, bob, true),
          new AclMetadataOverride(new SidIdentityMetadata("editor", false), 6, 0));
        // Naming reports as parent puts q1 under the folder; alice's grant 35 is READ 1, WRITE 2
        // and EXECUTE 32, and the deny mask 2 takes WRITE back, leaving 33.
        aclLoader.addAcl(new AclMetadata(new ObjectIdentityMetadata(new ObjectIdentityImpl("Document", "q1")), reports,
          bob, false), new AclMetadataOverride(new SidIdentityMetadata("alice", true), 35, 2));
    }

    public static void main(String[] args)
    {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml"))
        {
            loadData(context);
            // A ConfigurablePermissionEvaluator grants everything until enabled, so without this
            // line every guarded call below would pass.
            context.getBean(ConfigurablePermissionEvaluator.class).enableAuthorization(true);
            DocumentService documents = context.getBean(DocumentService.class);
            AclSecurityHelper helper = context.getBean(AclSecurityHelper.class);

            String[][] users = { { "alice", "viewer" }, { "carol", "editor" }, { "dave", "admin" } };
            for (String[] user : users)
            {
                // Replaces the thread's authentication for this user; the token carries the name
                // as principal and the single role as its authority.
                SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user[0], null, user[1]));
                System.out.println(user[0] + " (" + user[1] + ")");
                print("editorsDesk()", documents::editorsDesk);
                print("listDocuments()", documents::listDocuments);
                print("readDocument(q1)", () -> documents.readDocument("q1"));
                print("readDocument(q2)", () -> documents.readDocument("q2"));
                print("openForEdit(q1)", () -> documents.openForEdit("q1"));
                print("hasAnyRole(editor)", () -> helper.hasAnyRole("editor"));
                print("hasPermission(q1, WRITE)", () -> helper.hasPermission("q1", "Document", ProductSecurityPermission.WRITE));
                print("getPermissions(q1)", () -> helper.getPermissions("Document", "q1"));
                print("filterCollection([q1, q2, q3], READ)", () -> {
                    List<String> ids = new ArrayList<>(List.of("q1", "q2", "q3"));
                    // filterCollection removes entries in place, so the ids go in a mutable
                    // ArrayList; the lambda gives each item as its own id.
                    helper.filterCollection(ids, "Document", ProductSecurityPermission.READ, id -> (String) id);
                    return ids;
                });
                print("getCurrentUserSids()", helper::getCurrentUserSids);
            }
            // Clears the thread-held authentication so the last user does not outlive the loop.
            SecurityContextHolder.clearContext();
        }
    }

    /**
     * Catches only AccessDeniedException; any other exception ends main, and the
     * try-with-resources still closes the context.
     */
    private static void print(String call, Supplier<Object> result)
    {
        Object answer;
        try
        {
            answer = result.get();
        }
        catch (AccessDeniedException e)
        {
            answer = "access denied";
        }
        System.out.println("  " + call + ": " + answer);
    }
}
