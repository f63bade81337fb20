/*
 * Declares the guarded calls used by the example and tests; Spring method security evaluates each
 * annotation's expression around the call and throws AccessDeniedException on refusal.
 */
package com.pb.spectrum.platform.server.common.security.example;

import java.util.List;

import org.springframework.security.access.prepost.PostAuthorize;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * A calling server's service, guarded by method security with the library's expressions.
 */
public interface DocumentService
{
    @PreAuthorize("hasSpecifiedRole('editor')")
    String editorsDesk();

    @PreAuthorize("hasDefaultPermission('Document', 'READ')")
    List<String> listDocuments();

    @PreAuthorize("hasPermission(#id, 'Document', 'READ')")
    String readDocument(String id);

    /**
     * Checked after the method returns, against the returned id, so the body always runs before
     * access is decided.
     */
    @PostAuthorize("hasPermission(returnObject, 'Document', 'WRITE')")
    String openForEdit(String id);
}
