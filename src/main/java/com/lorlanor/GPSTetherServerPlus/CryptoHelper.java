/*
 * Encrypts text with AES and returns the ciphertext as uppercase hex. encryptText chains the
 * steps: the seed's bytes seed a SHA1PRNG from the named provider, and that generator drives a
 * 128-bit AES KeyGenerator. The text's bytes are then encrypted with the provider's default AES
 * transformation, and bytesToHex renders each resulting byte as two characters.
 */
package com.lorlanor.GPSTetherServerPlus;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class CryptoHelper
{
  final TetherServer service;

  CryptoHelper(TetherServer service)
  {
    this.service = service;
  }

  private void appendHexByte(StringBuffer buffer, byte value)
  {
    // The high nibble is masked after the shift because a negative byte sign-extends. For example,
    // byte 0xAF shifts to 0xFFFFFFFA, masks to 0xA and gives 'A', then its low nibble gives 'F'.
    buffer.append("0123456789ABCDEF".charAt(0x0F & value >> 4)).append("0123456789ABCDEF".charAt(value & 0xF));
  }

  private byte[] aesEncrypt(byte[] key, byte[] data)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    // Plain "AES" leaves mode and padding to the provider default.
    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
    return cipher.doFinal(data);
  }

  // Derives a 128-bit AES key deterministically from the seed
  private byte[] deriveAesKey(byte[] seed)
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
    // If this algorithm or provider name is not available at runtime, the checked exception
    // propagates to encryptText's caller.
    SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    secureRandom.setSeed(seed);
    keyGenerator.init(128, secureRandom);
    return keyGenerator.generateKey().getEncoded();
  }

  public String bytesToHex(byte[] bytes)
  {
    if (bytes != null)
    {
      // Capacity is preset to two characters per byte.
      StringBuffer buffer = new StringBuffer(2 * bytes.length);
      for (int index = 0; index < bytes.length; index++)
        appendHexByte(buffer, bytes[index]);
      return buffer.toString();
    }
    // A null array yields an empty string rather than an exception.
    return "";
  }

  public String encryptText(String seed, String text)
    throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    // Both getBytes calls use the platform default charset. Any failure in key derivation or
    // encryption is thrown to the caller.
    return bytesToHex(aesEncrypt(deriveAesKey(seed.getBytes()), text.getBytes()));
  }
}
