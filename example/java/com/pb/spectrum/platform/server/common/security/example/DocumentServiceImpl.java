/*
 * Plain bodies with no checks of their own; the guards are declared on DocumentService.
 */
package com.pb.spectrum.platform.server.common.security.example;

import java.util.List;

public class DocumentServiceImpl implements DocumentService
{
    @Override
    public String editorsDesk()
    {
        return "the editors' desk";
    }

    @Override
    public List<String> listDocuments()
    {
        return List.of("q1", "q2", "q3");
    }

    @Override
    public String readDocument(String id)
    {
        return "contents of " + id;
    }

    @Override
    public String openForEdit(String id)
    {
        // Returns the id unchanged because @PostAuthorize checks returnObject; returning another
        // value would check a different document.
        return id;
    }
}
